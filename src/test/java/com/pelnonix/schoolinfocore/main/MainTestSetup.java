package com.pelnonix.schoolinfocore.main;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Shared setup of the main-screen tests: the backend stand-in with organization 101 started the
 * way StartupService leaves it, then MainActivity_ launched for it.
 */
final class MainTestSetup {

    private MainTestSetup() {
    }

    /** Starts the stand-in and loads org 101's settings with the given newsfeed categories enabled. */
    static Application startOrg101(List<Integer> enabledCategories) {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        OrganizationManager_.getInstance_(app).setCurrentOrgId(101);
        AppSettingsService_.getInstance_(app).loadAppSettings(101);
        PreferencesManager_.getInstance_(app).setEnabledNewsfeedCategories(101, enabledCategories);
        StarterActivity.initialized = true;
        return app;
    }

    static MainActivity_ launchMain(Application app) {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(app).orgId(101).get()).setup().get();
        TestSupport.waitFor(() -> false, 300);
        return activity;
    }

    static Fragment shown(MainActivity_ activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
