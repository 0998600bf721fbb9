/*
 * Settings are resolved first: afterViewsLoginActivity styles the screen, shows progress and runs
 * loadSettings on a background thread, which fixes the organization id on OrganizationManager and
 * then puts the main login fragment up on the UI thread. The public navigation methods swap
 * fragments in one container, and getAuthOptions reads whatever settings that load left behind.
 * Google sign-in runs startGoogleSignIn, then onActivityResult, then googleLogin on a background
 * thread, which ends in onLoginSucceeded. onLoginSucceeded and onSkipLogin write
 * PreferencesManager and finish in startActivity, which relies on the organization id chosen
 * during loadSettings.
 */
package com.pelnonix.schoolinfocore.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.context.SiaContextWrapper;
import com.pelnonix.schoolinfocore.fragment.login.ChangePasswordFragment_;
import com.pelnonix.schoolinfocore.fragment.login.CleverLoginFragment;
import com.pelnonix.schoolinfocore.fragment.login.CleverLoginFragment_;
import com.pelnonix.schoolinfocore.fragment.login.LoginMainFragment_;
import com.pelnonix.schoolinfocore.fragment.login.RegisterFragment_;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleLoginParams;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Sign-in screen. It loads the current organization's settings, then hosts the login, register,
 * Clever and change-password fragments; a successful sign-in is stored and the organization
 * started, unless the server asks for a password change first.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends ProgressActionBarActivity {
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from any other
     * activity result.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    @ViewById(R.id.loginActivityBackground)
    protected View background;
    @ViewById(R.id.loginActivityProgress)
    protected LinearLayout progressIndicator;

    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected StartupService startupService;
    @Bean
    protected RestService restService;
    @Bean
    protected FirebaseTokenService firebaseTokenService;

    /**
     * The theme is applied before showProgress so the loading indicator appears already styled
     * while the settings load off the UI thread.
     */
    @AfterViews
    protected void afterViewsLoginActivity() {
        appThemeService.setAppBackground(background);
        appThemeService.setThemeForLoading(progressIndicator);
        appThemeService.setStatusBarColor(this);
        showProgress();
        loadSettings();
    }

    /**
     * Picks the organization (current, else the deployment's, else the last one) and loads its
     * settings online, falling back to the cached copy; the login form is shown afterwards.
     */
    @Background
    protected void loadSettings() {
        // Each source is tried only while the id is still not positive; for example current 0,
        // deployment 0 and last organization 12 gives 12, while a deployment id of 7 stops the
        // search at 7.
        int orgId = organizationManager.getCurrentOrgId();
        if (orgId <= 0) {
            orgId = deploymentConfiguration.getOrgId();
        }
        if (orgId <= 0 && preferencesManager.getLastOrganization() != null) {
            orgId = preferencesManager.getLastOrganization();
        }
        // Stored even when every source gave zero or less; startActivity later checks for that
        // case and routes to the starter screen.
        organizationManager.setCurrentOrgId(orgId);
        // A null result counts as a failed online load; the cached copy then becomes the
        // organization's settings, and with no cache nothing is set, so getAuthOptions falls back
        // to empty options.
        if (appSettingsService.loadAppSettings(orgId) == null) {
            AppSettings cached = appSettingsService.getCachedAppSettings(orgId);
            if (cached != null) {
                organizationManager.setAppSettings(cached);
            }
        }
        settingsLoaded();
    }

    @UiThread
    protected void settingsLoaded() {
        // The background load can finish after the user has left, so no fragment is opened on an
        // activity that is closing.
        if (!isFinishing()) {
            goToHome();
        }
    }

    /**
     * The current organization's sign-in options; with no settings, empty options (plain
     * user name and password).
     */
    public AuthOptions getAuthOptions() {
        // The organization's settings win; the service's own copy is only consulted when none were
        // set.
        AppSettings settings = organizationManager.getAppSettings();
        if (settings == null) {
            settings = appSettingsService.getAppSettings();
        }
        if (settings == null || settings.getAuthOptions() == null) {
            return new AuthOptions();
        }
        return settings.getAuthOptions();
    }

    public void goToHome() {
        // Popping the whole back stack makes the main fragment the only one, and it is added
        // without a back entry, so Back then leaves the activity.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openFragment(LoginMainFragment_.builder().build(), false);
    }

    public void goToRegister() {
        // Added to the back stack, so Back returns to the previous fragment.
        openFragment(RegisterFragment_.builder().build(), true);
    }

    public void goToCleverLogin() {
        openFragment(CleverLoginFragment_.builder().build(), true);
    }

    /**
     * Runs on the UI thread because onLoginSucceeded may be called from the background
     * googleLogin; the stack is cleared so Back cannot return to the login form, and the progress
     * shown during sign-in is hidden here.
     */
    @UiThread
    protected void goToChangePassword() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openFragment(ChangePasswordFragment_.builder().build(), false);
        hideProgress();
    }

    private void openFragment(Fragment fragment, boolean allowReturn) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, and the reverse pair used when the back stack is
        // popped.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        // The fragment's runtime class name serves as both its tag and its back stack entry name.
        transaction.replace(R.id.loginActivityContainer, fragment, fragment.getClass().getSimpleName());
        if (allowReturn) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // Allows the commit even after the activity state is saved, as when the settings load
        // finishes late; such a transaction can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void startGoogleSignIn() {
        // The web client id makes the result carry an id token, which googleLogin needs; without
        // it the result handler shows the error message.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_web_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
        startActivityForResult(client.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results are only passed to the superclass.
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            return;
        }
        try {
            // getResult throws the ApiException for a failed or cancelled sign-in; that case, or
            // an account without an id token, falls through to the generic message.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            if (account != null && !StringUtils.isNullOrEmpty(account.getIdToken())) {
                googleLogin(account.getIdToken());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showMessage(getString(R.string.something_went_wrong_try_again));
    }

    /**
     * Hands the Google id token to the backend, which answers with the app's own auth data.
     */
    @Background
    protected void googleLogin(String idToken) {
        // On success the progress stays up while the next screen starts; only the failure branch
        // hides it.
        showProgress();
        GenericApiOperationResult<AuthData> result = null;
        try {
            // Any exception while building the request or calling the server leaves result null,
            // which ends in the generic message.
            GoogleLoginParams params = new GoogleLoginParams(organizationManager.getCurrentOrgId(), deploymentConfiguration.getSiteId(), firebaseTokenService.getToken(), idToken);
            result = restService.instance().googleLogin(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.isSuccess()) {
            // The backend answers with the app's own auth data, so the session is recorded as this
            // app's source.
            onLoginSucceeded(result.getResult(), AuthSource.SIA);
        } else {
            String message = getString(R.string.something_went_wrong_try_again);
            // A non-empty message from the server replaces the generic one.
            if (result != null && !StringUtils.isNullOrEmpty(result.getMessage())) {
                message = result.getMessage();
            }
            showMessage(message);
            hideProgress();
        }
    }

    public void onSkipLogin() {
        // Stores the opposite flags to a successful sign-in, then starts the organization the same
        // way.
        preferencesManager.setLoginInfo(false, true);
        startActivity();
    }

    /**
     * Stores the session; a forced password change comes before startup. Safe from any thread.
     */
    public void onLoginSucceeded(AuthData authData, AuthSource source) {
        // The session is stored before the password-change check, so it is saved even when that
        // screen comes first; the login flags are only written when no change is required.
        preferencesManager.setAuthData(authData);
        if (authData != null && !StringUtils.isNullOrEmpty(authData.getUserName())) {
            preferencesManager.setLastLoginName(authData.getUserName());
        }
        if (authData != null && authData.isRequirePasswordChange()) {
            goToChangePassword();
            return;
        }
        preferencesManager.setLoginInfo(true, false);
        startActivity();
    }

    /**
     * Starts the current organization (StartupService opens the main screen in a new task); with
     * none chosen yet, the starter routes on as a launch does once signed in.
     */
    public void startActivity() {
        int orgId = organizationManager.getCurrentOrgId();
        // Zero or less means loadSettings found no organization; the two flags clear this task so
        // the login screen is not left behind.
        if (orgId <= 0) {
            Intent intent = StarterActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }
        startupService.start(orgId);
    }

    @UiThread
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.loginActivityContainer);
        // The Clever fragment handles Back first; when its goBack returns true the press is
        // consumed and the fragment stays.
        if (current instanceof CleverLoginFragment && ((CleverLoginFragment) current).goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected View getProgressIndicatorView() {
        return progressIndicator;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Read before injection, straight from the preferences singleton.
        super.attachBaseContext(SiaContextWrapper.wrap(newBase, PreferencesManager_.getInstance_(newBase).getSelectedLanguageGTranCode()));
    }
}
