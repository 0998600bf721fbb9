package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.event.content.ResourceSetChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * Starts an organization: makes it current, loads its settings (online, else the cached copy)
 * and opens the main screen for it.
 */
@EBean
public class StartupService {

    @RootContext
    protected Context context;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected AppSettingsService appSettingsService;

    /** Injected so the content cache is registered for ResourceSetChangedEvent before start posts it. */
    @Bean
    protected ContentManager contentManager;

    public void start(int orgId) {
        start(orgId, null, null);
    }

    /**
     * The content cache holds the last started organization's content, so starting another one
     * posts ResourceSetChangedEvent, which empties the cache before anything reads it.
     */
    public void start(int orgId, Integer newsId, Integer specialContentId) {
        Integer lastOrgId = preferencesManager.getLastOrganization();
        if (organizationManager.getCurrentOrgId() != orgId) {
            organizationManager.clearAppSettings();
        }
        organizationManager.setCurrentOrgId(orgId);
        preferencesManager.setLastOrganization(orgId);
        if (lastOrgId == null || lastOrgId != orgId) {
            Bus.post(new ResourceSetChangedEvent());
        }
        loadSettingsAndOpen(orgId, newsId, specialContentId);
    }

    @Background
    protected void loadSettingsAndOpen(int orgId, Integer newsId, Integer specialContentId) {
        AppSettings settings = appSettingsService.loadAppSettings(orgId);
        if (settings != null) {
            preferencesManager.setFirstStartCompleted(orgId, true);
        } else {
            settings = appSettingsService.getCachedAppSettings(orgId);
            if (settings != null) {
                organizationManager.setAppSettings(settings);
            }
        }
        openMainActivity(orgId, newsId, specialContentId);
    }

    @UiThread
    protected void openMainActivity(int orgId, Integer newsId, Integer specialContentId) {
        Intent intent = MainActivity_.intent(context)
                .orgId(orgId)
                .newsId(newsId)
                .specialNotificationId(specialContentId)
                .get();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
