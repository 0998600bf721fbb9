package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

/**
 * Tells whether optional features of this build apply.
 */
public class FeatureChecker {

    /**
     * True when the build asks for the over-18 confirmation (R.bool.feature_over18) and it has not
     * been given yet.
     */
    public static boolean showOver18Dialog(Context context) {
        return context.getResources().getBoolean(R.bool.feature_over18)
                && !PreferencesManager_.getInstance_(context).isOver18Confirmed();
    }
}
