/*
 * Runs the registration screen: it checks the email, password, confirmation, first name and last
 * name fields on the UI thread, then sends them with the chosen role to the REST service on a
 * background thread. The flag registrationInProgress works as a lock. It is set when the register
 * button is clicked and cleared on each way out: a validation failure, a missing role, or the end
 * of the request. The role comes from a selector dialog that is built on the first tap and reused
 * afterwards; its callback stores the choice in selectedAppRole. A successful response passes the
 * returned auth data to the login activity, and failures are shown in errorView.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_register)
public class RegisterFragment extends LoginFragmentBase {

    @Bean
    protected RestService restService;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;

    @ViewById(R.id.registerEmail)
    protected AppCompatEditText email;
    @ViewById(R.id.registerPassword)
    protected AppCompatEditText password;
    @ViewById(R.id.registerConfirmPassword)
    protected AppCompatEditText confirmPassword;
    @ViewById(R.id.registerFirstName)
    protected AppCompatEditText firstName;
    @ViewById(R.id.registerLastName)
    protected AppCompatEditText lastName;
    @ViewById(R.id.registerBackButton)
    protected Button backButton;
    @ViewById(R.id.registerRegisterButton)
    protected Button registerButton;
    @ViewById(R.id.registerError)
    protected TextView errorView;
    @ViewById(R.id.registerRoleButton)
    protected Button roleButton;

    /**
     * Ignoring clicks while this is true stops repeated taps from sending duplicate requests.
     */
    private boolean registrationInProgress;
    /**
     * Built on the first role-button tap and kept for reuse; onDestroy dismisses it and sets it
     * back to null.
     */
    private MaterialDialog roleSelectorDialog;
    /**
     * Null until a role is picked in the dialog; register() refuses to submit while it is null.
     */
    private AppRole selectedAppRole;

    @Click(R.id.registerRegisterButton)
    protected void registerClick() {
        // Clicks do nothing while a request is pending or while the base class's paused flag is
        // set.
        if (registrationInProgress || paused) {
            return;
        }

        registrationInProgress = true;
        clearError();
        // Every field is checked even after one fails, so each invalid field shows its own error
        // at the same time.
        boolean validationError = false;
        if (StringUtils.isNullOrEmpty(email.getText())) {
            email.setError("Enter your Email");
            validationError = true;
        } else {
            // Only reached for non-empty text, so an empty field gets "Enter your Email" rather
            // than "Invalid Email".
            if (!StringUtils.isValidEmail(email.getText())) {
                email.setError("Invalid Email");
                validationError = true;
            } else {
                email.setError(null);
            }
        }
        if (StringUtils.isNullOrEmpty(password.getText())) {
            password.setError("Enter your Password");
            validationError = true;
        } else {
            password.setError(null);
        }

        if (StringUtils.isNullOrEmpty(confirmPassword.getText())) {
            confirmPassword.setError("Enter Confirm Password");
            validationError = true;
        } else {
            // The two passwords are compared exactly, with no trimming, so "abc" and "abc " count
            // as a mismatch.
            if (!confirmPassword.getText().toString().equals(password.getText().toString())) {
                confirmPassword.setError("Confirm Password doesn't match");
                validationError = true;
            } else {
                confirmPassword.setError(null);
            }
        }
        if (StringUtils.isNullOrEmpty(firstName.getText())) {
            firstName.setError("Enter your First Name");
            validationError = true;
        } else {
            firstName.setError(null);
        }
        if (StringUtils.isNullOrEmpty(lastName.getText())) {
            lastName.setError("Enter your Last Name");
            validationError = true;
        } else {
            lastName.setError(null);
        }
        // The role is not checked here; register() checks it after moving to the background
        // thread, where it also releases the lock.
        if (validationError) {
            // reset lock
            registrationInProgress = false;
        } else {
            register();
        }
    }

    @Click(R.id.registerBackButton)
    protected void onBackClick() {
        loginActivity.goToHome();
    }

    @Click(R.id.registerRoleButton)
    protected void onRoleButtonClick() {

        if (roleSelectorDialog == null) {
            // On the first tap the factory builds and shows the dialog. The callback reads the
            // chosen role, shows its name on the button, and restores the theme text color that
            // showRoleError may have turned to the error color.
            roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(loginActivity, new RoleSelectedRunnable() {
                @Override
                public void run() {
                    selectedAppRole = getAppRole();
                    roleButton.setText(selectedAppRole.getName());
                    roleButton.setTextColor(organizationManager.getAppTheme().getNavbarTextColor());
                    roleSelectorDialog.dismiss();
                }
            });
        } else if (!roleSelectorDialog.isShowing()) {
            // On later taps the same dialog is shown again with its selection moved to the current
            // role, unless it is already on screen.
            roleSelectorDialog.setSelectedIndex(roleSelectorDialogFactory.getIndexOfAppRole(selectedAppRole, true));
            roleSelectorDialog.show();
        }
    }

    @AfterViews
    protected void registerFragmentAfterViews() {
        if (paused) {
            return;
        }

        appThemeService.setLoginEditText(email);
        appThemeService.setLoginEditText(password);
        appThemeService.setLoginEditText(confirmPassword);
        appThemeService.setLoginEditText(firstName);
        appThemeService.setLoginEditText(lastName);

        appThemeService.setLoginButtonTheme(registerButton, true);
        appThemeService.setLoginButtonTheme(backButton);

        // Starts with no role chosen: the button shows the placeholder text in the theme color.
        roleButton.setTextColor(organizationManager.getAppTheme().getNavbarTextColor());
        roleButton.setText(R.string.select_your_role);
    }

    @UiThread
    protected void showRoleError() {
        // A missing role is shown only by the button's color; errorView is left unchanged.
        roleButton.setTextColor(ContextCompat.getColor(loginActivity, R.color.text_input_error));
    }

    @Background
    protected void register() {
        // Runs on a background thread; showRoleError is posted back to the UI thread.
        if (selectedAppRole == null) {
            showRoleError();
            // reset lock
            registrationInProgress = false;
            return;
        }

        try {
            // Combines the form values with the current org id, the site id, the Firebase token
            // and the id of the selected role.
            RegistrationParams registrationParams = new RegistrationParams(
                    password.getText().toString(),
                    confirmPassword.getText().toString(),
                    email.getText().toString(),
                    firstName.getText().toString(),
                    lastName.getText().toString(),
                    organizationManager.getCurrentOrgId(),
                    deploymentConfiguration.getSiteId(),
                    firebaseTokenService.getToken(),
                    selectedAppRole.getId()
            );

            GenericApiOperationResult<AuthData> response = restService.instance().register(registrationParams);
            // A null response and a response with isSuccess false both count as failure. The
            // server's message is shown when it is non-empty; otherwise a generic message is
            // shown.
            if (response != null && response.isSuccess()) {
                showMessage("Registration completed!");
                loginActivity.onLoginSucceeded(response.getResult(), AuthSource.SIA);
            } else {
                String errorMessage = getString(R.string.something_went_wrong_try_again);
                if (response != null && !StringUtils.isNullOrEmpty(response.getMessage())) {
                    errorMessage = response.getMessage();
                }
                showError(errorMessage);
            }
        } catch (Exception ex) {
            // Any exception, such as a network error, is logged and shown as the generic message,
            // so the lock below is still released.
            ex.printStackTrace();
            showError(getString(R.string.something_went_wrong_try_again));
        }
        // reset lock
        registrationInProgress = false;
    }

    @UiThread
    protected void showError(String message) {
        // While paused, showError and clearError leave the views unchanged.
        if (paused) {
            return;
        }

        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void clearError() {
        if (paused) {
            return;
        }

        errorView.setVisibility(View.GONE);
        errorView.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here means no dialog outlives the fragment, and setting it to null makes the
        // next tap build a new one.
        if (roleSelectorDialog != null) {
            roleSelectorDialog.dismiss();
            roleSelectorDialog = null;
        }
    }
}
