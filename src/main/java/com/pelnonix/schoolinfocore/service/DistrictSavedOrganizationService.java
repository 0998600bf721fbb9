package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Makes sure an organization the app starts without the selector (the deployment's own or the
 * last one) is among the saved organizations, so subscriptions and push messages include it.
 */
@EBean
public class DistrictSavedOrganizationService {

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected AppSettingsService appSettingsService;

    /**
     * Adds the organization when it is not saved yet, named after its cached settings if any.
     */
    public void setSavedOrganization(int orgId) {
        for (SavedOrganization organization : preferencesManager.getSavedOrganizations()) {
            if (organization.getId() == orgId) {
                return;
            }
        }
        AppSettings settings = appSettingsService.getCachedAppSettings(orgId);
        SavedOrganization organization = new SavedOrganization();
        organization.setId(orgId);
        organization.setName(settings != null && settings.getOrganizationName() != null ? settings.getOrganizationName() : "");
        preferencesManager.addOrUpdateOrganization(organization);
    }
}
