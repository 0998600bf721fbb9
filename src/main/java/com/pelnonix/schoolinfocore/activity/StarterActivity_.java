/*
 * Concrete launch class that wires StarterActivity's dependencies and extras and sends its
 * annotated methods to the right threads. onCreate fills the service fields from their shared
 * instances, reads notification IDs from the intent and calls afterInject, all before the parent
 * onCreate runs. The background fetch runs on an executor, and its result handler is posted to the
 * main thread. A nested builder creates intents for this activity that carry the same three extra
 * keys the extra-reading code looks up.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictSavedOrganizationService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.PreloadedContentService_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.StartupService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StarterActivity_
    extends StarterActivity
    implements HasViews
{

    /**
     * Extra keys. The literal strings in injectExtras_ and in the builder use these same names.
     */
    public final static String NOTIFICATION_ORG_ID_EXTRA = "notificationOrgId";
    public final static String NOTIFICATION_NEWS_ID_EXTRA = "notificationNewsId";
    public final static String NOTIFICATION_SPECIAL_ID_EXTRA = "notificationSpecialId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view-change notifier is swapped in only while creation runs, and the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so afterInject, including any dialog or activity start,
        // happens before the parent sets its static flag and creates the channel.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Each getInstance_ call supplies the service for this context.
        organizationManager = OrganizationManager_.getInstance_(this);
        districtSavedOrganizationService = DistrictSavedOrganizationService_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        restService = RestService_.getInstance_(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(this);
        preloadedContentService = PreloadedContentService_.getInstance_(this);
        startupService = StartupService_.getInstance_(this);
        // Extras are read before afterInject so that start() sees the notification IDs.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Lets listeners registered with this notifier react once a layout is set; the parent
        // class sets none.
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
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void injectExtras_() {
        // A null bundle changes nothing. Only keys present in the bundle overwrite a field, so a
        // missing key leaves it null; values are read as Serializable and cast to Integer.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationOrgId")) {
                this.notificationOrgId = ((Integer) extras_.getSerializable("notificationOrgId"));
            }
            if (extras_.containsKey("notificationNewsId")) {
                this.notificationNewsId = ((Integer) extras_.getSerializable("notificationNewsId"));
            }
            if (extras_.containsKey("notificationSpecialId")) {
                this.notificationSpecialId = ((Integer) extras_.getSerializable("notificationSpecialId"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so the fields follow a replacement intent. Routing already done in
        // afterInject is not repeated here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void onDistrictSetupModelReady(final DistrictSetupModel districtSetupModel) {
        // Posts the parent handler to the main thread with no delay, so it can start activities
        // after a background result.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StarterActivity_ .super.onDistrictSetupModelReady(districtSetupModel);
            }
        }, 0L);
    }

    @Override
    protected void getDistrictSetupModel() {
        // Queues the parent's fetch on the background executor with an empty ID, no delay and an
        // empty serial key. Any Throwable is passed to the default uncaught handler rather than
        // dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    StarterActivity_ .super.getDistrictSetupModel();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of the two fragment fields, and that field decides
         * where startForResult dispatches.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, StarterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StarterActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), StarterActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment, then platform fragment, then activity context,
            // then a plain context. A plain context cannot receive a result, so it just starts the
            // activity without the request code.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment == null) {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value under the key that injectExtras_ reads; a non-null, non-zero value
         * routes straight to the main flow.
         */
        public IntentBuilder_ notificationOrgId(Integer notificationOrgId) {
            return ((StarterActivity_.IntentBuilder_) super.extra("notificationOrgId", notificationOrgId));
        }

        public IntentBuilder_ notificationNewsId(Integer notificationNewsId) {
            return ((StarterActivity_.IntentBuilder_) super.extra("notificationNewsId", notificationNewsId));
        }

        public IntentBuilder_ notificationSpecialId(Integer notificationSpecialId) {
            return ((StarterActivity_.IntentBuilder_) super.extra("notificationSpecialId", notificationSpecialId));
        }

    }

}
