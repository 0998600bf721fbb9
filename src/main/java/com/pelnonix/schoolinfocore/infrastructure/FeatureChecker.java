package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

/**
 * Tells whether optional features of this build apply.
 */
public class FeatureChecker {

    /**
     * True when the build asks for the over-18 confirmation (R.bool.feature_over18, or the JVM
     * system property deployment.over18 set to "true", like the other deployment overrides) and
     * it has not been given yet.
     */
    public static boolean showOver18Dialog(Context context) {
        boolean enabled = context.getResources().getBoolean(R.bool.feature_over18)
                || "true".equals(System.getProperty("deployment.over18"));
        return enabled && !PreferencesManager_.getInstance_(context).isOver18Confirmed();
    }
}
