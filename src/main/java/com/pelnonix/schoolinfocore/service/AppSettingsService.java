package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Fetches an organization's app settings from the server and keeps a copy per organization in
 * the preferences, so an organization whose settings are cached can open offline.
 */
@EBean
public class AppSettingsService {

    @Bean
    protected RestService restService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;

    /**
     * The current organization's settings; may be null.
     */
    public AppSettings getAppSettings() {
        return organizationManager.getAppSettings();
    }

    /**
     * Blocking: fetches the settings, caches them and makes them current. Null on any failure.
     */
    public AppSettings loadAppSettings(int orgId) {
        try {
            AppSettings settings = restService.instance().getAppSettings(orgId);
            if (settings == null) {
                return null;
            }
            preferencesManager.setAppSettingsJson(orgId, GsonProvider.getGson().toJson(settings));
            organizationManager.setAppSettings(settings);
            return settings;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isAppSettingsInCache(int orgId) {
        return preferencesManager.getAppSettingsJson(orgId) != null;
    }

    /**
     * The cached settings of that organization, or null.
     */
    public AppSettings getCachedAppSettings(int orgId) {
        String json = preferencesManager.getAppSettingsJson(orgId);
        return json == null ? null : GsonProvider.getGson().fromJson(json, AppSettings.class);
    }
}
