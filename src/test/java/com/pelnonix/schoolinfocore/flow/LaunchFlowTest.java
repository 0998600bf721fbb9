/*
 * Robolectric tests that StarterActivity_ routes each deployment variant and saved state to the
 * expected next screen, and that StartupService opens the main screen for an organization. Each
 * routing case calls boot again, which restarts the backend and drops intents from earlier cases.
 * It then builds a fresh starter and reads the next started intent.
 */
package com.pelnonix.schoolinfocore.flow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.pelnonix.schoolinfocore.activity.StarterActivity;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.StartupService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch routing of StarterActivity and startup of an organization. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest extends FlowTestBase {

    private StarterActivity launch() {
        // setup drives the activity through create, start and resume, so its routing has begun
        // when this returns.
        return Robolectric.buildActivity(StarterActivity_.class).setup().get();
    }

    private void assertStarts(String activity) {
        assertEquals("com.pelnonix.schoolinfocore.activity." + activity, awaitStarted().getComponent().getClassName());
    }

    @Test
    public void launchRoutesByDeploymentAndState() {
        boot("STANDALONE", "NONE", 101);
        launch();
        assertStartsMain(101);

        boot("STANDALONE", "REQUIRED", 101);
        launch();
        assertStarts("LoginActivity_");

        boot("MULTI_SITE", "NONE", 0);
        launch();
        assertStarts("DistrictSetupActivity_");

        // The test expects these saved values to survive the next boot, because the multi-site
        // launch then opens organization 102 instead of district setup.
        saveOrganization(102, "Lakeside High School");
        prefs().setLastOrganization(102);
        boot("MULTI_SITE", "NONE", 0);
        launch();
        assertStartsMain(102);

        // Set before boot, which leaves this property alone; with it the launch shows a dialog
        // instead of starting an activity.
        System.setProperty("deployment.over18", "true");
        boot("STANDALONE", "NONE", 101);
        StarterActivity starter = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the negative button's handling run; the starter must then be
        // finishing and have started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(starter.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startupStoresSettingsAndOpensMain() {
        boot("STANDALONE", "NONE", 101);
        // Organization 102 is started while the deployment orgId is 101; the main screen, the
        // settings cache and OrganizationManager must all follow the argument, 102.
        StartupService_.getInstance_(app).start(102);
        assertStartsMain(102);
        assertTrue(AppSettingsService_.getInstance_(app).isAppSettingsInCache(102));
        assertEquals("Lakeside High School", OrganizationManager_.getInstance_(app).getAppSettings().getOrganizationName());
        assertEquals(102, OrganizationManager_.getInstance_(app).getCurrentOrgId());
    }
}
