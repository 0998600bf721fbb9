package com.pelnonix.schoolinfocore.service;

import android.app.Activity;

import org.androidannotations.annotations.EBean;

/**
 * Would tell the user that the current organization's service was canceled. The organization
 * settings carry no canceled state, so no organization counts as canceled and no dialog is shown.
 */
@EBean
public class CanceledOrgDialogFactory {

    /**
     * True only if a dialog was shown; always false, see the class comment.
     */
    public boolean showDialogIfNeeded(Activity activity) {
        return false;
    }
}
