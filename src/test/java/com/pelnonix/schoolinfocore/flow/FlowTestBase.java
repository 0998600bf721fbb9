/*
 * Shared base for the Robolectric flow tests. boot writes the deployment variant into system
 * properties, resets the singletons, starts the backend and empties the queue of started
 * activities, and tearDownFlow undoes this after each test. Tests call boot before building any
 * screen, and may call it again to switch variant. They then read the next activity the
 * application started with awaitStarted or assertStartsMain. prefs and saveOrganization reach the
 * PreferencesManager through getInstance_ on the same application.
 */
package com.pelnonix.schoolinfocore.flow;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.StarterActivity;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import static com.pelnonix.schoolinfocore.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the flow tests: deployment variant, fresh stand-in, waiting, started activities. */
abstract class FlowTestBase {
    /**
     * Set by boot and null before it, so every helper that reads it needs boot first.
     */
    protected Application app;

    /** Sets the deployment variant, resets the singletons and starts a fresh backend stand-in. */
    protected void boot(String appType, String loginType, int orgId) {
        // These values stay set across later boot calls in one test until tearDownFlow clears
        // them; deployment.over18 is never set here, so a test sets it itself before calling boot.
        System.setProperty("deployment.appType", appType);
        System.setProperty("deployment.loginType", loginType);
        System.setProperty("deployment.orgId", String.valueOf(orgId));
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // queue; otherwise awaitStarted could return an intent left over from an earlier launch in
        // the same test.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop activities started by an earlier case
        }
    }

    @After
    public void tearDownFlow() {
        // Runs after every test, passed or failed; over18 is cleared here as well because
        // LaunchFlowTest sets it directly, and a leftover property would reach later tests in the
        // same JVM.
        TestSupport.stopBackend();
        System.clearProperty("deployment.appType");
        System.clearProperty("deployment.loginType");
        System.clearProperty("deployment.orgId");
        System.clearProperty("deployment.over18");
    }

    protected Intent awaitStarted() {
        // A lambda cannot assign a local variable, so the one-element array carries the intent out
        // of the await condition; the intent returned is already consumed from the queue.
        Intent[] started = new Intent[1];
        assertTrue("an activity is started", await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }

    protected void assertStartsMain(int orgId) {
        Intent intent = awaitStarted();
        assertEquals("com.pelnonix.schoolinfocore.activity.MainActivity_", intent.getComponent().getClassName());
        // A missing orgId extra reads as -1, so it can never match the organization ids used by
        // the tests.
        assertEquals(orgId, intent.getIntExtra("orgId", -1));
    }

    protected PreferencesManager prefs() {
        return PreferencesManager_.getInstance_(app);
    }

    protected void saveOrganization(int id, String name) {
        SavedOrganization organization = new SavedOrganization();
        organization.setId(id);
        organization.setName(name);
        // Writes into preferences only, with no backend call, so the organization exists before
        // the screen under test starts.
        prefs().addOrUpdateOrganization(organization);
    }

    /** Marks the app as started by StarterActivity, which the other activities require. */
    protected static void starterInitialized() {
        StarterActivity.initialized = true;
    }

    protected static void clickRow(RecyclerView list, int position) {
        // Rows get view holders only after layout, so the wait is needed before the click; a
        // position with no row makes the assertion fail.
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
