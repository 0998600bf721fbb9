/*
 * Lets a signed-in user set a new password: the click handler validates both fields, then a
 * background call sends the stored current password together with the new one to the server.
 * Success records the login state and starts the app, while failure shows the server's message or
 * a generic one. changePasswordInProgress is shared by both steps and blocks repeat submits until
 * validation fails or the background call ends.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.support.v7.widget.AppCompatEditText;
import android.widget.Button;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.ChangePassword;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_change_password)
public class ChangePasswordFragment extends LoginFragmentBase {

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected RestService restService;

    @Bean
    protected PreferencesManager preferencesManager;

    @ViewById(R.id.changePasswordInfo)
    protected TextView info;

    @ViewById(R.id.changePasswordPassword)
    protected AppCompatEditText password;

    @ViewById(R.id.changePasswordConfirmPassword)
    protected AppCompatEditText confirmPassword;

    @ViewById(R.id.changePasswordButton)
    protected Button changePasswordButton;

    private boolean changePasswordInProgress;

    @Click(R.id.changePasswordButton)
    protected void changePasswordClick(){
        // The flag is set right after this check, so a second tap during validation or the network
        // call does nothing.
        if(changePasswordInProgress || paused) return;

        changePasswordInProgress = true;

        String pass = password.getText().toString();
        String confirmPass = confirmPassword.getText().toString();

        // Both fields are always checked so every problem shows at once rather than one per tap; a
        // valid field has any earlier error cleared with null.
        boolean hasError = false;

        if (StringUtils.isNullOrEmpty(pass)){
            password.setError("Enter your New Password");
            hasError = true;
        }else if(pass.equals(preferencesManager.getLoginPassword())){
            password.setError("New Password has to be different");
            hasError = true;
        }else{
            password.setError(null);
        }

        if(StringUtils.isNullOrEmpty(confirmPass)){
            confirmPassword.setError("Enter Confirm Password");
            hasError = true;
        }else if(!confirmPass.equals(pass)){
            confirmPassword.setError("Confirm Password doesn't match");
            hasError = true;
        }else{
            confirmPassword.setError(null);
        }

        if(hasError){
            // Reset here because no background call will run to clear it.
            changePasswordInProgress = false;
            return;
        }

        changePassword();
    }

    @AfterViews
    protected void changePasswordFragmentAfterViews() {
        if (paused) return;

        info.setTextColor(organizationManager.getAppTheme().getNavbarTextColor());

        appThemeService.setLoginButtonTheme(changePasswordButton, true);
        appThemeService.setLoginEditText(password);
        appThemeService.setLoginEditText(confirmPassword);
    }

    /**
     * Runs on a background thread. On success the app starts; on failure a message is shown.
     */
    @Background
    protected void changePassword(){
        loginActivity.showProgress();

        // Stays null if building the request or the call throws, and the branch below treats that
        // the same as a failed result.
        ApiOperationResult apiOperationResult = null;

        try {
            ChangePassword changePasswordModel = new ChangePassword(preferencesManager.getLoginPassword(), password.getText().toString());
            apiOperationResult = restService.instance().changePassword(changePasswordModel);
        }catch(Exception e){
            e.printStackTrace();
        }

        if(apiOperationResult != null && apiOperationResult.isSuccess()){
            preferencesManager.setLoginInfo(true, false);
            loginActivity.startActivity();
        }else {
            String errorMessage = getString(R.string.something_went_wrong_try_again);
            // The generic message is replaced only when the server returned a result with a
            // non-empty message.
            if (apiOperationResult != null && !StringUtils.isNullOrEmpty(apiOperationResult.getMessage())) {
                errorMessage = apiOperationResult.getMessage();
            }
            loginActivity.showMessage(errorMessage);
        }

        // Progress is hidden and the flag cleared on both outcomes, allowing another attempt.
        loginActivity.hideProgress();
        changePasswordInProgress = false;
    }

}
