/*
 * Handles one password reset request from the dialog. A tap checks the email field and marks a
 * request as running, then the request runs on a background thread and its outcome comes back on
 * the UI thread. The host must call setDialog and setLoginActivity first, or a success neither
 * closes the dialog nor shows its message.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.LoginActivity;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Content of the "forgot your password" dialog: an email field and a send button. The reset
 * request runs in the background; on success the dialog closes and the server's message is
 * shown, on failure the message stays in the dialog.
 */
@EViewGroup(R.layout.password_reset_dialog_content)
public class PasswordResetDialogContentView extends LinearLayout {
    @Bean
    protected RestService restService;
    @Bean
    protected AppThemeService appThemeService;

    @ViewById(R.id.passwordResetEmail)
    protected AppCompatEditText email;
    @ViewById(R.id.passwordResetMessage)
    protected TextView message;
    @ViewById(R.id.passwordResetSendButton)
    protected Button sendButton;

    /**
     * Used only to show the success message after the dialog has closed.
     */
    private LoginActivity loginActivity;
    private MaterialDialog dialog;
    /**
     * Set before the request starts and cleared only in showResult, so taps made while a request
     * runs are ignored.
     */
    private boolean sending;

    public PasswordResetDialogContentView(Context context) {
        super(context);
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    @AfterViews
    protected void afterViewsPasswordResetDialogContentView() {
        // Gives the field and button the login screen's theme once the views are bound.
        appThemeService.setLoginEditText(email);
        appThemeService.setLoginDialogButtonTheme(sendButton);
    }

    @Click(R.id.passwordResetSendButton)
    protected void onSendClick() {
        if (sending) {
            return;
        }
        if (StringUtils.isNullOrEmpty(email.getText())) {
            email.setError("Enter your Email");
            return;
        }
        email.setError(null);
        sending = true;
        // Hides the message left by an earlier failed attempt while the new request runs.
        message.setVisibility(View.GONE);
        sendReset(email.getText().toString());
    }

    @Background
    protected void sendReset(String emailAddress) {
        // Stays null when the call throws, and showResult treats that as a failure with the
        // generic message.
        ApiOperationResult result = null;
        try {
            result = restService.instance().resetPassword(emailAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showResult(result);
    }

    @UiThread
    protected void showResult(ApiOperationResult result) {
        sending = false;
        // The server's message replaces the generic one when it is non-empty, on success and on
        // failure alike.
        String text = getContext().getString(R.string.something_went_wrong_try_again);
        if (result != null && !StringUtils.isNullOrEmpty(result.getMessage())) {
            text = result.getMessage();
        }
        if (result != null && result.isSuccess()) {
            // On success the dialog closes, so the message is shown by the login screen instead of
            // inside the dialog.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (loginActivity != null) {
                loginActivity.showMessage(text);
            }
        } else {
            // On failure the message stays inside the open dialog so the user can try again.
            message.setText(text);
            message.setVisibility(View.VISIBLE);
        }
    }
}
