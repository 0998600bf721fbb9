/*
 * Content for a login help dialog: a WebView showing HTML help text and a dismiss button. load
 * receives the dialog, colors links with the given accent, loads the wrapped HTML and installs a
 * WebViewClient that intercepts every link. Mail links open an email intent built from the parsed
 * address fields, phone links go to the dialer, and any other URL is consumed without loading. The
 * dismiss button closes the dialog passed to load, so it does nothing until load has run.
 */
package com.pelnonix.schoolinfocore.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.login_help_dialog_content)
public class LoginHelpDialogContentView extends LinearLayout {
    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected AppThemeService appThemeService;

    @ViewById(R.id.loginHelpWebView)
    protected WebView webView;

    @ViewById(R.id.loginHelpDismissButton)
    protected Button dismissButton;

    /**
     * Set by load; while null, the dismiss click is a no-op.
     */
    private MaterialDialog dialog;

    @Click(R.id.loginHelpDismissButton)
    protected void onDismissClick() {
        if (dialog != null) dialog.dismiss();
    }

    @AfterViews
    protected void afterViewsLoginHelpDialogContentView() {
        // Runs after the views are bound, so dismissButton is set here.
        appThemeService.setLoginDialogButtonTheme(dismissButton);
    }

    public LoginHelpDialogContentView(Context context) {
        super(context);
    }

    /**
     * activity is final because the link handler below uses it later to start the email or dial
     * intents.
     */
    public void load(final Activity activity, MaterialDialog dialog, String content, int accentColor) {
        this.dialog = dialog;

        // The color becomes a CSS rule for anchors; if the converter returns "#3366CC", the rule
        // is "a { color: #3366CC }", and it is passed with the content to the HTML wrapper.
        String hexColor = Utils.convertColorToHexString(accentColor);
        String style = "a { color: " + hexColor + " }";
        content = Utils.getHtmlWrapperForLoginHelp(content, style);
        WebViewHelper.setSiaDefaults(webView);
        WebViewHelper.loadSiaContent(webView, content);
        webView.getSettings().setDisplayZoomControls(false);

        // Both overloads below share the same routing; one serves older Android versions by URL
        // string, the other newer ones by request.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the URL itself, so a null URL is
                // simply ignored.
                if (url == null) return true;
                String emailScheme = "mailto:", phoneScheme = "tel:";
                // Only a URL that starts with the scheme goes to the email intent or the dialer.
                if (url.startsWith(emailScheme)) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent emailIntent = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    activity.startActivity(emailIntent);
                    return true;
                } else if (url.startsWith(phoneScheme)) {
                    // replace removes every "tel:" in the string, not only the prefix; "tel:123"
                    // becomes "123" before it goes to the dialer helper.
                    String phone = url.replace(phoneScheme, "");
                    Utils.callNumber(activity, phone);
                    return true;
                }
                // A URL that is neither mail nor phone is also consumed, so web links never
                // navigate inside the help view.
                return true;
            }

            // Request-based variant for Android N and later; it reads the URL from the request,
            // ignores a null request, and then applies the same mail and phone handling as the
            // string variant.
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request == null) return true;
                String url = request.getUrl().toString();
                if (url == null) return true;
                String emailScheme = "mailto:", phoneScheme = "tel:";
                if (url.startsWith(emailScheme)) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent emailIntent = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    activity.startActivity(emailIntent);
                    return true;
                } else if (url.startsWith(phoneScheme)) {
                    String phone = url.replace(phoneScheme, "");
                    Utils.callNumber(activity, phone);
                    return true;
                }
                return true;
            }
        });
    }
}
