/*
 * Dialog body that collects the old password and a new password typed twice, checks them, and
 * sends a change request through the REST service. A click on the change button disables that
 * button and hands off to changePassword, which runs off the UI thread. There it validates, calls
 * the service, and either posts ChangePasswordFinishedEvent on success or shows a toast and
 * re-enables the button through the UI-thread helper. Cancel posts the same finished event, so the
 * bus listener handles both outcomes alike.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ChangePasswordFinishedEvent;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.ChangePassword;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dialog_change_password)
public class ChangePasswordDialog extends LinearLayout {
    @ViewById(R.id.changePasswordCancelButton)
    protected Button cancelButton;

    @ViewById(R.id.changePasswordChangePasswordButton)
    protected Button changePasswordButton;

    @ViewById(R.id.changePasswordOldPassword)
    protected EditText oldPassword;

    @ViewById(R.id.changePasswordNewPassword)
    protected EditText newPassword;

    @ViewById(R.id.changePasswordConfirmPassword)
    protected EditText confirmPassword;

    @ViewById(R.id.changePasswordContainer)
    protected SiaShadowLayout container;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected RestService restService;

    @Bean
    protected Toaster toaster;

    private Context context;

    public ChangePasswordDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Click(R.id.changePasswordChangePasswordButton)
    protected void onChangePasswordClick(){
        // Disabling first stops a second tap from starting another request while one is running;
        // every failure path in changePassword turns the button back on, and the success path
        // leaves it off.
        changePasswordButton.setEnabled(false);
        changePassword();
    }

    @Click(R.id.changePasswordCancelButton)
    protected void onCancelButtonClick() {
        // Nothing in this class re-enables the cancel button; it posts the same finished event as
        // a successful change.
        cancelButton.setEnabled(false);
        Bus.post(new ChangePasswordFinishedEvent());
    }

    /**
     * Runs on a background thread so the network call does not block the UI; the button is
     * re-enabled only through enableChangePasswordButton, which runs on the UI thread.
     */
    @Background
    protected void changePassword(){
        String oldPwdStr = oldPassword.getText().toString();
        String newPwdStr = newPassword.getText().toString();
        String confirmPwdStr = confirmPassword.getText().toString();
        String errorMsg = null;

        // Checks run in order and only the first failure is reported, e.g. empty old and new
        // fields give only the old-password message; the match check uses exact equals, so "abc"
        // and "abc " count as different.
        if(StringUtils.isNullOrEmpty(oldPwdStr)) {
            errorMsg = "Please enter your old password";
        } else if (StringUtils.isNullOrEmpty(newPwdStr)){
            errorMsg = "Please enter your new password";
        } else if (StringUtils.isNullOrEmpty(confirmPwdStr)){
            errorMsg = "Please enter your confirm password";
        } else if (!newPwdStr.equals(confirmPwdStr)){
            errorMsg = "Password does not match the confirm password";
        }

        if(errorMsg != null) {
            toaster.showToast(errorMsg);
            enableChangePasswordButton();
            return;
        }

        // Stays null if building the request or the call throws, since the exception is only
        // printed; that case ends in the generic unknown-error toast.
        ApiOperationResult result = null;
        try {
            ChangePassword model = new ChangePassword(oldPwdStr, newPwdStr);
            result = restService.instance().changePassword(model);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(result != null){
            if (result.isSuccess()){
                //successfully changed, post the finished event
                toaster.showToast("Password changed");
                Bus.post(new ChangePasswordFinishedEvent());
                return;
            } else {
                // A rejection from the server shows the server's own message and then falls
                // through to re-enable the button.
                toaster.showToast(result.getMessage());
            }
        } else{
            toaster.showToast("Unknown error, please try again later");
        }
        //If we get here, something went wrong so re-enable button
        enableChangePasswordButton();
    }

    /**
     * Marked for the UI thread so the background method can call it to touch the button.
     */
    @UiThread
    protected void enableChangePasswordButton() {
        changePasswordButton.setEnabled(true);
    }

    /**
     * Runs once the layout views are bound, so container is set when the theme is applied.
     */
    @AfterViews
    protected void afterViewsChangePasswordDialog(){
        appThemeService.setTheme(container);
    }
}
