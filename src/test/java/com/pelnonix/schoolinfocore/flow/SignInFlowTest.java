/*
 * Robolectric tests of LoginActivity against the backend, in a standalone variant that requires
 * login. The first test covers empty-field validation, a rejected and an accepted password, Google
 * sign-in with an unknown and a known id token, and registration with a role, all in one activity.
 * The second follows a multi-site launch with no school chosen from StarterActivity_ to login and
 * back through StarterActivity_ to district setup. Each success is seen as the next started
 * intent.
 */
package com.pelnonix.schoolinfocore.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.DistrictSetupActivity_;
import com.pelnonix.schoolinfocore.activity.LoginActivity;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pelnonix.schoolinfocore.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in with validation, a wrong and a right password, Google sign-in, registration with
 * a role, and a sign-in before any school is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest extends FlowTestBase {

    @Test
    public void signInAndRegister() throws JSONException {
        boot("STANDALONE", "REQUIRED", 101);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertTrue(await(() -> activity.findViewById(R.id.loginLoginButton) != null));
        EditText user = activity.findViewById(R.id.loginUsername);
        EditText password = activity.findViewById(R.id.loginPassword);
        TextView error = activity.findViewById(R.id.loginError);
        View login = activity.findViewById(R.id.loginLoginButton);

        // The user name is empty and the password was never filled. Both fields must get an error,
        // loginError must stay hidden after the looper runs any posted work, and nothing may
        // start.
        user.setText("");
        login.performClick();
        assertNotNull(user.getError());
        assertNotNull(password.getError());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, error.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        user.setText("parent@example.com");
        // A wrong password must show this exact text in loginError and enable the button again for
        // another try.
        password.setText("wrong");
        login.performClick();
        assertTrue(await(() -> error.getVisibility() == View.VISIBLE && login.isEnabled()));
        assertEquals("The user name or password is incorrect.", error.getText().toString());

        // The right password opens main for 101 and stores both the login-completed flag and the
        // auth data.
        password.setText("secret1");
        login.performClick();
        assertStartsMain(101);
        assertTrue(prefs().isLoginCompleted());
        assertNotNull(prefs().getAuthData());

        // An id token the backend does not know gives a toast and keeps the earlier parent sign-in
        // stored.
        googleSignIn(activity, "unknown-id-token");
        assertTrue(await(() -> "Google sign-in failed.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("parent@example.com", prefs().getAuthData().getUserName());
        // The known token signs in as the student and replaces the stored user name.
        googleSignIn(activity, "demo-google-id-token");
        assertStartsMain(101);
        assertEquals("student@example.com", prefs().getAuthData().getUserName());

        // Register switches to a form in the same activity; its fields exist only after the
        // switch, hence the wait.
        activity.findViewById(R.id.loginRegisterButton).performClick();
        assertTrue(await(() -> activity.findViewById(R.id.registerEmail) != null));
        ((EditText) activity.findViewById(R.id.registerEmail)).setText("new.parent@example.com");
        ((EditText) activity.findViewById(R.id.registerPassword)).setText("pass123");
        ((EditText) activity.findViewById(R.id.registerConfirmPassword)).setText("pass123");
        ((EditText) activity.findViewById(R.id.registerFirstName)).setText("Nia");
        ((EditText) activity.findViewById(R.id.registerLastName)).setText("Parent");
        activity.findViewById(R.id.registerRoleButton).performClick();
        // The role button opens a MaterialDialog; row 0 is Parent, and the button then shows the
        // chosen role.
        RecyclerView roles = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        clickRow(roles, 0);
        assertTrue(await(() -> "Parent".equals(((TextView) activity.findViewById(R.id.registerRoleButton)).getText().toString())));
        // Registering creates the user on the backend and opens main for 101.
        activity.findViewById(R.id.registerRegisterButton).performClick();
        assertStartsMain(101);
        assertTrue(TestSupport.backend().data().get("users").toString().contains("new.parent@example.com"));
    }

    /** Taps the Google button and comes back from Google with an account carrying the id token. */
    private void googleSignIn(LoginActivity activity, String idToken) throws JSONException {
        ((ViewGroup) activity.findViewById(R.id.googleSignInButton)).getChildAt(0).performClick();
        // Tapping the Google button starts an activity; its intent is consumed here and answered
        // below.
        Intent request = awaitStarted();
        // The account is built from JSON with the given id token as tokenId; the token is joined
        // in without escaping, so it must not contain a quote.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"" + idToken
                + "\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g\"}");
        // receiveResult hands the request back to the activity with RESULT_OK and an intent
        // carrying the account and a success status under these extra names.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    @Test
    public void signInBeforeAnySchoolIsChosenRoutesOnAsALaunch() {
        // Multi-site with required login and orgId 0, so no school is chosen yet; the starter must
        // send the user to login first.
        boot("MULTI_SITE", "REQUIRED", 0);
        Robolectric.buildActivity(StarterActivity_.class).setup();
        Intent loginIntent = awaitStarted();
        assertEquals(LoginActivity_.class.getName(), loginIntent.getComponent().getClassName());
        // Building the login activity from the starter's own intent passes along any extras the
        // starter set.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity_.class, loginIntent).setup().get();
        assertTrue(await(() -> activity.findViewById(R.id.loginLoginButton) != null));
        ((EditText) activity.findViewById(R.id.loginUsername)).setText("parent@example.com");
        ((EditText) activity.findViewById(R.id.loginPassword)).setText("secret1");
        activity.findViewById(R.id.loginLoginButton).performClick();

        // After signing in with no school chosen, login starts StarterActivity_ again instead of
        // main, and that second launch routes to district setup.
        Intent starter = awaitStarted();
        assertEquals(StarterActivity_.class.getName(), starter.getComponent().getClassName());
        Robolectric.buildActivity(StarterActivity_.class, starter).setup();
        assertEquals(DistrictSetupActivity_.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
