/*
 * Boots the app as a standalone deployment for org 101 through system properties, resets
 * singletons, starts the backend, then drives StarterActivity_ or LoginActivity_ built by
 * Robolectric. The language test relaunches the starter under different default locales and reads
 * the stored language code each time. The form tests type into fields, press buttons, compare each
 * field's error text, and read the backend's users list to confirm that no refused attempt reached
 * it. An activity start, picked up from the application's shadow, is the sign that a flow has
 * completed.
 */
package com.pelnonix.schoolinfocore.rules;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.LoginActivity;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up language (device language if supported, else "en", never over a stored one); register and
 * change password checks show their message and send nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private Application app;
    private LoginActivity activity;

    /**
     * The properties are set first, ahead of the singleton reset and the backend start, and
     * tearDown clears all three.
     */
    private void boot(String loginType) {
        System.setProperty("deployment.appType", "STANDALONE");
        System.setProperty("deployment.loginType", loginType);
        System.setProperty("deployment.orgId", "101");
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetSingletons();
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
        System.clearProperty("deployment.appType");
        System.clearProperty("deployment.loginType");
        System.clearProperty("deployment.orgId");
    }

    private boolean started() {
        // Polls for up to ten seconds; getNextStartedActivity consumes the intent it returns, so
        // each call only sees starts made since the last one.
        return TestSupport.waitFor(() -> shadowOf(app).getNextStartedActivity() != null, 10000);
    }

    private String launchStarterWithDeviceLanguage(String language) {
        // The default locale changes only around the setup call and is restored in finally, so a
        // failing setup cannot leave the JVM default changed for later code.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale(language));
        try {
            Robolectric.buildActivity(StarterActivity_.class).setup();
        } finally {
            Locale.setDefault(device);
        }
        assertTrue(started());
        // Returns what the starter stored, which can differ from the locale it ran under.
        return PreferencesManager_.getInstance_(app).getSelectedLanguageGTranCode();
    }

    @Test
    public void starterStoresASupportedDeviceLanguageElseEnglishButNeverOverwrites() {
        boot("NONE");
        // A Spanish device with nothing stored stores "es".
        assertEquals("es", launchStarterWithDeviceLanguage("es"));
        // A German device now finds "es" already stored and leaves it.
        assertEquals("es", launchStarterWithDeviceLanguage("de"));
        PreferencesManager_.getInstance_(app).setSelectedLanguageGTranCode(null);
        // With the stored code cleared to null, German is not supported, so "en" is stored.
        assertEquals("en", launchStarterWithDeviceLanguage("de"));
    }

    private void openLogin() {
        boot("REQUIRED");
        activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // Fields are typed only once the login button exists.
        await(R.id.loginLoginButton);
    }

    private void await(int id) {
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(id) != null, 10000));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // A null result means the field shows no error, i.e. it passed its check.
        return error == null ? null : error.toString();
    }

    private String users() {
        // The condition is always false, so waitFor just pauses half a second; a request still in
        // flight can reach the backend before its users are read.
        TestSupport.waitFor(() -> false, 500);
        return TestSupport.backend().data().get("users").toString();
    }

    @Test
    public void registerChecksEmailAndConfirmationBeforeSending() {
        openLogin();
        activity.findViewById(R.id.loginRegisterButton).performClick();
        await(R.id.registerEmail);
        // The first role in the dialog is picked, so only the email and password checks can fail.
        activity.findViewById(R.id.registerRoleButton).performClick();
        RecyclerView roles = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        assertTrue(TestSupport.waitFor(() -> roles.findViewHolderForAdapterPosition(0) != null, 5000));
        roles.findViewHolderForAdapterPosition(0).itemView.performClick();
        type(R.id.registerFirstName, "Ida");
        type(R.id.registerLastName, "Check");
        // This snapshot is compared at the end to show neither click sent a registration.
        String before = users();

        // "ida.example.com" has no "@", so the email check fails, while the matching passwords
        // leave the confirm field without an error.
        type(R.id.registerEmail, "ida.example.com");
        type(R.id.registerPassword, "pass123");
        type(R.id.registerConfirmPassword, "pass123");
        activity.findViewById(R.id.registerRegisterButton).performClick();
        assertEquals("Invalid Email", error(R.id.registerEmail));
        assertNull(error(R.id.registerConfirmPassword));

        type(R.id.registerEmail, "ida@example.com");
        // The email is now valid, and only "pass124" against "pass123" fails.
        type(R.id.registerConfirmPassword, "pass124");
        activity.findViewById(R.id.registerRegisterButton).performClick();
        assertNull(error(R.id.registerEmail));
        assertEquals("Confirm Password doesn't match", error(R.id.registerConfirmPassword));

        assertEquals(before, users());
        // The general error line stays hidden, so no server error came back either.
        assertEquals(View.GONE, activity.findViewById(R.id.registerError).getVisibility());
    }

    @Test
    public void changePasswordRefusesTheStoredPasswordAndAMismatchBeforeSending() {
        openLogin();
        // Logging in with this account leads to the change password form, which is awaited by its
        // button.
        type(R.id.loginUsername, "newuser@example.com");
        type(R.id.loginPassword, "temp123");
        activity.findViewById(R.id.loginLoginButton).performClick();
        await(R.id.changePasswordButton);

        // "temp123", the password just used to log in, is refused before any request is made.
        type(R.id.changePasswordPassword, "temp123");
        type(R.id.changePasswordConfirmPassword, "temp123");
        activity.findViewById(R.id.changePasswordButton).performClick();
        assertEquals("New Password has to be different", error(R.id.changePasswordPassword));
        assertNull(error(R.id.changePasswordConfirmPassword));

        type(R.id.changePasswordPassword, "fresh12");
        type(R.id.changePasswordConfirmPassword, "fresh13");
        activity.findViewById(R.id.changePasswordButton).performClick();
        assertNull(error(R.id.changePasswordPassword));
        assertEquals("Confirm Password doesn't match", error(R.id.changePasswordConfirmPassword));

        // The backend still holds "temp123" and no activity has started, so neither refused
        // attempt was sent.
        assertTrue(users().contains("\"temp123\""));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A matching "fresh12" passes both checks, so the change is sent, the next activity starts
        // and the backend stores the new password.
        type(R.id.changePasswordConfirmPassword, "fresh12");
        activity.findViewById(R.id.changePasswordButton).performClick();
        assertTrue(started());
        assertTrue(users().contains("\"fresh12\""));
    }
}
