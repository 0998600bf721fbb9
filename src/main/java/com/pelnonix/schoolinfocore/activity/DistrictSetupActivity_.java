/*
 * Subclass that carries out DistrictSetupActivity's annotations. Before super.onCreate it injects
 * the beans and the JSON extra. Each setContentView call binds the four views and then calls the
 * afterViews hook. fetchAppTheme is routed to a background executor, and setupUI, showProgress and
 * hideProgress are routed to the main thread. IntentBuilder_ starts the activity and sets the
 * extra under the same key that injectExtras_ reads.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.StartupService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictSetupActivity_
    extends DistrictSetupActivity
    implements HasViews,  OnViewChangedListener {


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in only while init_ and super.onCreate run, so
        // listeners registered in that window land here. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate calls setContentView, which triggers view binding and afterViews. If it
        // finishes early without setting content, neither happens.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked here. A wrong view type fails at the typed cast in onViewChanged.
        return ((T) findViewById(id));
    }


    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each bean is obtained from its own getInstance_ with this activity as the context. All
        // of them are set before super.onCreate, so they are non-null from then on.
        restService = RestService_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        startupService = StartupService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the layout is inflated, so findViewById can find the
        // views. This happens on every setContentView overload.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.districtSetupMainContainer));
        progress = ((LinearLayout) hasViews.internalFindViewById(R.id.districtSetupProgress));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.districtSetupToolbar));
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.districtSetupFragmentContainer));
        // The afterViews hook runs only after all four fields are assigned, so it and the setupUI
        // it leads to can use them.
        afterViewsDistrictSetupActivity();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no matching key, districtSetupModelJson stays as it was, which is null
        // on a first launch.
        if (extras_!= null) {
            if (extras_.containsKey(DISTRICT_SETUP_MODEL_JSON_EXTRA)) {
                districtSetupModelJson = extras_.getString(DISTRICT_SETUP_MODEL_JSON_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The extra is re-read for the new intent. If that intent lacks the key, the old value is
        // kept.
        injectExtras_();
    }

    public static final String DISTRICT_SETUP_MODEL_JSON_EXTRA = "districtSetupModelJson";

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DistrictSetupActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DistrictSetupActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DistrictSetupActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is the support fragment, then the platform fragment, then an Activity
            // context. Any other context starts the activity without a result, so requestCode is
            // unused. The support-fragment path does not pass lastOptions.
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
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ districtSetupModelJson(String districtSetupModelJson) {
            // This literal must stay equal to DISTRICT_SETUP_MODEL_JSON_EXTRA, or injectExtras_
            // will not find the value.
            return super.extra("districtSetupModelJson",districtSetupModelJson);
        }

    }

    @Override
    public void showProgress() {
        // The base method is queued to the main thread with no delay, so callers on any thread can
        // use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictSetupActivity_.super.showProgress();
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictSetupActivity_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    protected void setupUI() {
        // Posting to the main thread lets the background fetch call setupUI directly.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictSetupActivity_.super.setupUI();
            }
        }, 0L);
    }

    @Override
    protected void fetchAppTheme() {
        // The base fetch runs on the background executor, so the network call stays off the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DistrictSetupActivity_.super.fetchAppTheme();
                } catch (Throwable e) {
                    // The base method already catches Exception. This path is reached mainly by
                    // Throwables that are not Exceptions, such as Errors, and they are passed on
                    // to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
