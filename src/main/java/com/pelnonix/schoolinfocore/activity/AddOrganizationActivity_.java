/*
 * Subclass that carries out what the annotations on AddOrganizationActivity ask for. onCreate
 * installs its own view notifier, fills the injected beans, and then runs the parent onCreate.
 * Each setContentView override fires that notifier, which binds the annotated views and calls the
 * parent's after-views method, so the views and beans are ready before that method runs. Methods
 * marked for the UI thread are posted through UiThreadExecutor, and the download is sent to
 * BackgroundExecutor. IntentBuilder_ builds launch intents from a context or a fragment and routes
 * start-for-result calls to the matching starter.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddOrganizationActivity_
    extends AddOrganizationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; it is the only path through which the views get bound.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the registration in init_ attaches to it; the previous
        // notifier is restored once onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans are assigned before the parent onCreate, because setContentView there can trigger
        // afterViews, which uses appThemeService and deploymentConfiguration.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier look up views through this activity's findViewById.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restService = RestService_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change rebinds all view fields and runs afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AddOrganizationActivity_.IntentBuilder_ intent(Context context) {
        return new AddOrganizationActivity_.IntentBuilder_(context);
    }

    public static AddOrganizationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AddOrganizationActivity_.IntentBuilder_(fragment);
    }

    public static AddOrganizationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AddOrganizationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled from the current layout; an id that is absent yields null.
        addOrganizationActivityProgress = hasViews.internalFindViewById(R.id.addOrganizationActivityProgress);
        toolbar = hasViews.internalFindViewById(R.id.addOrgToolbar);
        container = hasViews.internalFindViewById(R.id.addOrganizationActivityContainer);
        containerBackground = hasViews.internalFindViewById(R.id.addOrganizationActivityBackground);
        // Called only after every view field is assigned, so the themed setup never sees unbound
        // views.
        afterViewsAddOrganizationActivity();
    }

    @Override
    public void showProgress() {
        // Hands the parent call to the main thread with no delay, so background code can show the
        // progress indicator.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddOrganizationActivity_.super.showProgress();
            }

        }, 0);
    }

    @Override
    public void hideProgress() {
        // Same UI-thread handoff as showProgress, for hiding the indicator.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddOrganizationActivity_.super.hideProgress();
            }

        }, 0);
    }

    @Override
    protected void setupUI() {
        // Makes setupUI safe to call from the background download by posting it to the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddOrganizationActivity_.super.setupUI();
            }

        }, 0);
    }

    @Override
    protected void openDistrictOrganizationsFragment() {
        // Posting this call after the one from setupUI keeps the two in order, since both go to
        // the main thread from the same background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddOrganizationActivity_.super.openDistrictOrganizationsFragment();
            }

        }, 0);
    }

    @Override
    public void loadingMode() {
        // Posted to the main thread like the other UI methods.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddOrganizationActivity_.super.loadingMode();
            }

        }, 0);
    }

    @Override
    protected void downloadAppThemeForDistrict() {
        // Runs the parent download on a background executor with an empty id, no delay and an
        // empty serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AddOrganizationActivity_.super.downloadAppThemeForDistrict();
                } catch (Throwable e) {
                    // Anything thrown by the download reaches the thread's default
                    // uncaught-exception handler, not the caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddOrganizationActivity_.IntentBuilder_>
    {

        /**
         * Set only by the platform-fragment constructor; it receives activity results when set.
         */
        private Fragment fragment_;
        /**
         * Set only by the support-fragment constructor; when present it takes precedence over the
         * other starters.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddOrganizationActivity_.class);
        }

        /**
         * The intent's context is the fragment's host activity; the fragment is kept so results
         * return to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddOrganizationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AddOrganizationActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Result routing follows a fixed order: support fragment, then platform fragment, then an
         * Activity context. A plain context has no way to receive results, so the intent is
         * started without the request code.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter is bound to the builder's context, whichever path launched the
            // intent.
            return new PostActivityStarter(context);
        }

    }

}
