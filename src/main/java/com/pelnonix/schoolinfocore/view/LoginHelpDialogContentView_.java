/*
 * Concrete subclass of LoginHelpDialogContentView that inflates its layout, fills in the injected
 * services and view fields, wires the dismiss click and then runs the after-views hook. build
 * creates an instance and inflates it at once; for a view created from XML, the framework's own
 * onFinishInflate call does the same. The constructor registers this view with its own notifier,
 * which the inflate step later fires to run onViewChanged.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginHelpDialogContentView_
    extends LoginHelpDialogContentView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated once even if both build and the framework
     * call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoginHelpDialogContentView_(Context context) {
        super(context);
        init_();
    }

    public static LoginHelpDialogContentView build(Context context) {
        LoginHelpDialogContentView_ instance = new LoginHelpDialogContentView_(context);
        // Inflates immediately, so the views are bound before the caller calls load.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.login_help_dialog_content, this);
            // Fires onViewChanged on the listener registered in init_, now that the child views
            // exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the static registration below attaches to it, then
        // restores the previous one so an outer view still being built keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        organizationManager = OrganizationManager_.getInstance_(getContext());
        appThemeService = AppThemeService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException at the caller's
        // assignment.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.loginHelpWebView));
        dismissButton = ((Button) hasViews.internalFindViewById(R.id.loginHelpDismissButton));
        if (dismissButton!= null) {
            dismissButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginHelpDialogContentView_.this.onDismissClick();
                }
            });
        }
        // Called last so the hook sees dismissButton already assigned.
        afterViewsLoginHelpDialogContentView();
    }

}
