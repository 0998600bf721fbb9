/*
 * Login screen fragment that checks the username and password fields, then logs in on a background
 * thread. The login goes either through an LDAP request via restService or through loginService,
 * and the resulting AuthData is handed to loginActivity. Which optional buttons appear (skip,
 * help, forgot password, loginWithCleverButton, register, Google sign-in) is set once in
 * loginMainFragmentAfterViews from loginActivity's auth options. onLoginClick sets loginInProgress
 * on a click and startLogin clears it when it ends, so repeat submits are blocked while a request
 * runs. The help and forgot-password dialogs are built on first use, reused afterward, and dropped
 * in onDetach.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.SignInButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.LdapLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.LoginMethod;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.LoginResult;
import com.pelnonix.schoolinfocore.service.LoginService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.LoginHelpDialogContentView;
import com.pelnonix.schoolinfocore.view.LoginHelpDialogContentView_;
import com.pelnonix.schoolinfocore.view.PasswordResetDialogContentView;
import com.pelnonix.schoolinfocore.view.PasswordResetDialogContentView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_login_main)
public class LoginMainFragment extends LoginFragmentBase {
  /**
   * Built on the first forgot-password click and reused; onDetach dismisses it and sets it back to
   * null.
   */
  private MaterialDialog forgotPasswordDialog;
  /**
   * Built on the first help click and reused; onDetach dismisses it and sets it back to null.
   */
  private MaterialDialog helpDialog;

  @Bean protected AppSettingsService appSettingsService;
  @Bean protected AppThemeService appThemeService;
  @Bean protected DeploymentConfiguration deploymentConfiguration;
  @Bean protected LoginService loginService;
  @Bean protected PreferencesManager preferencesManager;
  @Bean protected OrganizationManager organizationManager;
  @Bean protected FirebaseTokenService firebaseTokenService;
  @Bean protected RestService restService;

  /**
   * True from a login click until validation fails or startLogin finishes; while true, further
   * login clicks are ignored.
   */
  private boolean loginInProgress;
  /**
   * Set once onSkipLoginClick hands off to loginActivity; nothing in this class clears it, so
   * later skip taps on the same fragment are ignored.
   */
  private boolean skipLoginInProgress;

  @ViewById(R.id.loginLoginButton)
  protected Button loginButton;
  @ViewById(R.id.loginSkipButton)
  protected Button skipButton;
  @ViewById(R.id.bottomSection)
  protected LinearLayout bottomSection;
  @ViewById(R.id.loginHelpButton)
  protected Button helpButton;
  @ViewById(R.id.loginBottomSeparator)
  protected View bottomSeparator;
  @ViewById(R.id.loginForgotPasswordButton)
  protected Button forgotPasswordButton;
  @ViewById(R.id.loginLoginWithCleverButton)
  protected ImageButton loginWithCleverButton;
  @ViewById(R.id.loginRegisterButton)
  protected Button registerButton;
  @ViewById(R.id.loginUsername)
  protected AppCompatEditText username;
  @ViewById(R.id.loginPassword)
  protected AppCompatEditText password;
  @ViewById(R.id.loginError)
  protected TextView loginError;
  @ViewById(R.id.googleSignInButton)
  protected SignInButton googleSignInButton;

  @Click(R.id.loginLoginButton)
  protected void onLoginClick() {
    // A click is dropped while a login is running or while paused is set.
    if (loginInProgress || paused) {
      return;
    }
    // Set before validation so quick repeat clicks are dropped right away; each early return below
    // has to reset it or the button stays dead.
    loginInProgress = true;

    clearError();

    // Both fields are checked before returning, so each empty field gets its own error. For
    // example, name "abc" with an empty password marks only the password field, then
    // loginInProgress is reset and nothing is sent.
    boolean validationError = false;
    if (StringUtils.isNullOrEmpty(username.getText())) {
      username.setError("Enter your Username or Email");
      validationError = true;
    } else {
      username.setError(null);
    }
    if (StringUtils.isNullOrEmpty(password.getText())) {
      password.setError("Enter your Password");
      validationError = true;
    } else {
      password.setError(null);
    }
    if (validationError) {
      loginInProgress = false;
      return;
    }

    Utils.hideKeyboard(loginActivity);  // hide keyboard on button click

    // startLogin returns at once and does its work in the background; it clears loginInProgress
    // when done.
    startLogin();
  }

  @Click(R.id.loginLoginWithCleverButton)
  protected void loginWithCleverClick() {
    loginActivity.goToCleverLogin();
  }

  @Click(R.id.googleSignInButton)
  protected void googleSignInClick() {
    loginActivity.startGoogleSignIn();
  }

  @Click(R.id.loginSkipButton)
  protected void onSkipLoginClick() {
    // Skipping is refused unless auth options exist and allow it, whatever the button's
    // visibility.
    if (loginActivity.getAuthOptions() == null || !loginActivity.getAuthOptions().isCanSkipLogin()) {
      return;
    }

    if (skipLoginInProgress) {
      return;
    }
    // The flag is set before onSkipLogin so a second tap cannot start another skip.
    skipLoginInProgress = true;

    loginActivity.onSkipLogin();
  }

  @Click(R.id.loginHelpButton)
  protected void onHelpClick() {
    // With no help text there is nothing to show, so no dialog is built.
    if (loginActivity.getAuthOptions() == null || StringUtils.isNullOrEmpty(loginActivity.getAuthOptions().getLoginHelp())) {
      return;
    }

    // The first click builds the dialog, with the info icon tinted to the theme's navbar color.
    // SRC_IN keeps the icon's shape and replaces its color. Later clicks reshow the same dialog
    // unless it is already showing.
    if (helpDialog == null) {
      Drawable dialogIcon = ContextCompat.getDrawable(loginActivity, R.drawable.info_icon);
      dialogIcon.setColorFilter(organizationManager.getAppTheme().getNavbarColor(), PorterDuff.Mode.SRC_IN);
      LoginHelpDialogContentView contentView = LoginHelpDialogContentView_.build(loginActivity);
      helpDialog = new MaterialDialog
          .Builder(loginActivity)
          .title(R.string.need_help)
          .icon(dialogIcon)
          .customView(contentView, true)
          .cancelable(true)
          .build();

      // The content view is loaded only after build, since it needs the dialog itself along with
      // the help text and tint color.
      contentView.load(loginActivity, helpDialog, loginActivity.getAuthOptions().getLoginHelp(), organizationManager.getAppTheme().getNavbarColor());

      helpDialog.show();
    } else if (!helpDialog.isShowing()) {
      helpDialog.show();
    }
  }

  @Click(R.id.loginForgotPasswordButton)
  protected void onForgotPasswordClick() {
    // Same build-once, reshow-later pattern as onHelpClick, using the pencil icon. The content
    // view gets the activity and the built dialog afterward.
    if (forgotPasswordDialog == null) {
      Drawable dialogIcon = ContextCompat.getDrawable(loginActivity, R.drawable.pencil_icon);
      dialogIcon.setColorFilter(organizationManager.getAppTheme().getNavbarColor(), PorterDuff.Mode.SRC_IN);
      PasswordResetDialogContentView contentView = PasswordResetDialogContentView_.build(loginActivity);
      forgotPasswordDialog = new MaterialDialog
          .Builder(loginActivity)
          .title(R.string.forgot_your_password)
          .icon(dialogIcon)
          .customView(contentView, true)
          .cancelable(true)
          .build();

      contentView.setLoginActivity(loginActivity);
      contentView.setDialog(forgotPasswordDialog);

      forgotPasswordDialog.show();
    } else if (!forgotPasswordDialog.isShowing()) {
      forgotPasswordDialog.show();
    }
  }

  @Click(R.id.loginRegisterButton)
  protected void onRegisterClick() {
    loginActivity.goToRegister();
  }

  @AfterViews
  protected void loginMainFragmentAfterViews() {
    // Prefills the login name last stored in preferences.
    username.setText(preferencesManager.getLastLoginName());

    appThemeService.setLoginEditText(username);
    appThemeService.setLoginEditText(password);
    appThemeService.setLoginButtonTheme(loginButton, true);
    appThemeService.setLoginButtonTheme(registerButton);
    appThemeService.setLoginSecondaryButton(skipButton);
    appThemeService.setLoginSecondaryButton(helpButton);
    appThemeService.setLoginSecondaryButton(forgotPasswordButton);

    bottomSeparator.setBackgroundColor(appThemeService.getLoginSeparatorColor());

    // once measured, give the Clever and Google buttons the login button's height
    loginButton.post(new Runnable() {
      @Override
      public void run() {
        // View fields are set to null when the view is destroyed, which can happen before this
        // posted task runs.
        if (loginWithCleverButton == null) {
          return;
        }

        // The measured height is only valid after a layout pass, which is why this runs in a task
        // posted to loginButton.
        int loginButtonHeight = loginButton.getMeasuredHeight();
        loginWithCleverButton.getLayoutParams().height = loginButtonHeight;
        loginWithCleverButton.requestLayout();
        googleSignInButton.getLayoutParams().height = loginButtonHeight;
        googleSignInButton.requestLayout();
      }
    });

    googleSignInButton.setSize(SignInButton.SIZE_WIDE);

    // Each optional control's visibility follows loginActivity's auth options. These calls read
    // getAuthOptions without a null check, so the options must be present before the views are
    // bound.
    skipButton.setVisibility(loginActivity.getAuthOptions().isCanSkipLogin() ? View.VISIBLE : View.GONE);
    helpButton.setVisibility(StringUtils.isNullOrEmpty(loginActivity.getAuthOptions().getLoginHelp()) ? View.GONE : View.VISIBLE);
    forgotPasswordButton.setVisibility(loginActivity.getAuthOptions().isHideForgotPassword() ? View.GONE : View.VISIBLE);
    loginWithCleverButton.setVisibility(loginActivity.getAuthOptions().canUseCleverLogin() ? View.VISIBLE : View.GONE);
    registerButton.setVisibility(loginActivity.getAuthOptions().isRegistrationEnabled() ? View.VISIBLE : View.GONE);

    googleSignInButton.setVisibility(loginActivity.getAuthOptions().isGoogleEnabled() ? View.VISIBLE : View.GONE);

    // Asks loginActivity to hide its progress indicator once the form is set up.
    loginActivity.hideProgress();
  }

  @UiThread
  protected void toggleControls(boolean enabled) {
    username.setEnabled(enabled);
    password.setEnabled(enabled);
    loginButton.setEnabled(enabled);
    registerButton.setEnabled(enabled);
    helpButton.setEnabled(enabled);
    skipButton.setEnabled(enabled);
    forgotPasswordButton.setEnabled(enabled);
  }

  @Background
  protected void startLogin() {
    toggleControls(false);

    ProgressIntentReceiver.broadcastProgressShowIntent(loginActivity);

    preferencesManager.setLoginPassword(password.getText().toString());

    // LDAP logins call the REST API directly with the current org id, site id, entered credentials
    // and Firebase token; any other method goes through loginService.
    if (loginActivity.getAuthOptions().getLoginMethod() == LoginMethod.LDAP) {
      try {
        LdapLoginParams ldapLoginParams =
            new LdapLoginParams(
                organizationManager.getCurrentOrgId(),
                deploymentConfiguration.getSiteId(),
                username.getText().toString(),
                password.getText().toString(),
                firebaseTokenService.getToken()
            );
        GenericApiOperationResult<AuthData> result = restService.instance().ldapLogin(ldapLoginParams);

        // A null or failed result shows the server's message when it has one; otherwise it shows
        // the generic retry string.
        if (result != null && result.isSuccess()) {
          loginActivity.onLoginSucceeded(result.getResult(), AuthSource.LDAP);
        } else {
          String error = getString(R.string.something_went_wrong_try_again);
          if (result != null && !StringUtils.isNullOrEmpty(result.getMessage())) {
            error = result.getMessage();
          }
          showError(error);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        showError(getString(R.string.something_went_wrong_try_again));
      }

    } else {
      // On success, AuthData is passed on with AuthSource.SIA; on failure, the error_description
      // of the login error is shown.
      LoginResult loginResult = loginService.login(username.getText().toString(), password.getText().toString());
      if (loginResult.isSuccess()) {
        loginActivity.onLoginSucceeded(loginResult.getAuthData(), AuthSource.SIA);
      } else {
        showError(loginResult.getLoginError().getError_description());
      }
    }

    // Both paths end here, re-enabling the controls and allowing another login click.
    toggleControls(true);
    loginInProgress = false;
  }

  @UiThread
  protected void clearError() {
    // While paused, the error view is left as it is.
    if (paused) return;
    loginError.setVisibility(View.GONE);
    loginError.setText("");
  }

  @UiThread
  protected void showError(String error) {
    if (paused) return;
    loginError.setText(error);
    loginError.setVisibility(View.VISIBLE);
    // Each shown error also hides the progress indicator that startLogin broadcast.
    ProgressIntentReceiver.broadcastProgressHideIntent(loginActivity);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (helpDialog != null) {
      helpDialog.dismiss();
      helpDialog = null;
    }
    if (forgotPasswordDialog != null) {
      forgotPasswordDialog.dismiss();
      forgotPasswordDialog = null;
    }
  }
}
