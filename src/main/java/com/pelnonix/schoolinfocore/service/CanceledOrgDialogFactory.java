package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Tells the user that the current organization's service has ended (its settings say it is
 * canceled); the dialog's one button closes the screen.
 */
@EBean
public class CanceledOrgDialogFactory {

    @Bean
    protected OrganizationManager organizationManager;

    /**
     * True if a dialog was shown.
     */
    public boolean showDialogIfNeeded(final Activity activity) {
        AppSettings settings = organizationManager.getAppSettings();
        if (settings == null || !settings.isCanceled()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.organization_canceled)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.finish();
                    }
                })
                .show();
        return true;
    }
}
