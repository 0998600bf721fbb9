package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;

import org.androidannotations.annotations.EBean;

/**
 * Holds the organization the app currently shows: its id, its settings and so its theme.
 */
@EBean(scope = EBean.Scope.Singleton)
public class OrganizationManager {

    private volatile int currentOrgId;
    private volatile AppSettings appSettings;

    public int getCurrentOrgId() {
        return currentOrgId;
    }

    public void setCurrentOrgId(int orgId) {
        this.currentOrgId = orgId;
    }

    /**
     * May be null.
     */
    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public void clearAppSettings() {
        this.appSettings = null;
    }

    /**
     * The settings' theme, or the default theme when there are no settings; never null.
     */
    public AppTheme getAppTheme() {
        AppSettings settings = getAppSettings();
        if (settings != null && settings.getAppTheme() != null) {
            return settings.getAppTheme();
        }
        return new AppTheme();
    }
}
