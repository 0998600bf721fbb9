package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelnonix.schoolinfocore.event.ChangePasswordFinishedEvent;
import com.pelnonix.schoolinfocore.event.PasswordDialogClosedEvent;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.view.ChangePasswordDialog_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Asks for a new password when the server required a change at sign-in and the sign-in was never
 * completed by one (the stored auth data says so and login is not marked completed). The dialog
 * closes when the change finishes or is canceled; then the login counts as completed and
 * PasswordDialogClosedEvent is posted.
 */
@EBean
public class PasswordDialogFactory {

    @Bean
    protected PreferencesManager preferencesManager;

    private AlertDialog dialog;

    /**
     * True if a dialog was shown.
     */
    public boolean showDialogIfNeeded(Activity activity) {
        AuthData authData = preferencesManager.getAuthData();
        if (authData == null || !authData.isRequirePasswordChange() || preferencesManager.isLoginCompleted()) {
            return false;
        }
        dialog = new AlertDialog.Builder(activity)
                .setView(ChangePasswordDialog_.build(activity))
                .setCancelable(false)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Bus.unregister(PasswordDialogFactory.this);
                preferencesManager.setLoginInfo(true, false);
                Bus.post(new PasswordDialogClosedEvent());
            }
        });
        Bus.register(this);
        dialog.show();
        return true;
    }

    /** The dialog's own buttons post this when the change is done or canceled. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePasswordFinished(ChangePasswordFinishedEvent event) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
