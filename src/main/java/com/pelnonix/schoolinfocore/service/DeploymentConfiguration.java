package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The deployment's settings (app type, login type, organization, site, base URL and the names of
 * the resources some screens show), read from res/raw/deployment_settings.json. The JVM system
 * properties deployment.baseUrl, deployment.appType, deployment.loginType and deployment.orgId
 * override the file when set, so a host or test can point the app at another variant.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DeploymentConfiguration {

    public enum AppType {
        PORTAL, STANDALONE, MULTI_SITE
    }

    public enum LoginType {
        REQUIRED, OPTIONAL, NONE
    }

    /** The JSON shape of deployment_settings.json. */
    private static class Settings {
        AppType appType;
        LoginType loginType;
        int orgId;
        int siteId;
        String baseUrl;
        String mySitesTitleTextResourceName;
        String mySitesTextResourceName;
        String selectYourSiteTextResourceName;
        String mySitesIcon;
    }

    @RootContext
    protected Context context;

    private volatile boolean setupCompleted;
    private AppType appType;
    private LoginType loginType;
    private int orgId;
    private int siteId;
    private String baseUrl;
    private String mySitesTitleTextResourceName;
    private String mySitesTextResourceName;
    private String selectYourSiteTextResourceName;
    private String mySitesIcon;

    /**
     * Reads the settings. With reload false it does nothing once set up; with reload true the file
     * and properties are read again, which also drops an org id changed through setOrgId.
     */
    public synchronized void setupDeploymentConfiguration(Context context, boolean reload) {
        if (setupCompleted && !reload) {
            return;
        }
        Settings settings;
        try (Reader reader = new InputStreamReader(
                context.getResources().openRawResource(R.raw.deployment_settings), StandardCharsets.UTF_8)) {
            settings = GsonProvider.getGson().fromJson(reader, Settings.class);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read deployment_settings", e);
        }

        appType = settings.appType;
        loginType = settings.loginType;
        orgId = settings.orgId;
        siteId = settings.siteId;
        baseUrl = settings.baseUrl;
        mySitesTitleTextResourceName = settings.mySitesTitleTextResourceName;
        mySitesTextResourceName = settings.mySitesTextResourceName;
        selectYourSiteTextResourceName = settings.selectYourSiteTextResourceName;
        mySitesIcon = settings.mySitesIcon;

        String property = System.getProperty("deployment.baseUrl");
        if (property != null && !property.isEmpty()) {
            baseUrl = property;
        }
        property = System.getProperty("deployment.appType");
        if (property != null && !property.isEmpty()) {
            appType = AppType.valueOf(property);
        }
        property = System.getProperty("deployment.loginType");
        if (property != null && !property.isEmpty()) {
            loginType = LoginType.valueOf(property);
        }
        property = System.getProperty("deployment.orgId");
        if (property != null && !property.isEmpty()) {
            orgId = Integer.parseInt(property);
        }
        setupCompleted = true;
    }

    public boolean isSetupCompleted() {
        return setupCompleted;
    }

    /** Getters read the settings on first use, so they are safe before an explicit setup. */
    private void ensureSetup() {
        if (!setupCompleted) {
            setupDeploymentConfiguration(context, false);
        }
    }

    public String getBaseUrl() {
        ensureSetup();
        return baseUrl;
    }

    public int getOrgId() {
        ensureSetup();
        return orgId;
    }

    public void setOrgId(int orgId) {
        ensureSetup();
        this.orgId = orgId;
    }

    public int getSiteId() {
        ensureSetup();
        return siteId;
    }

    public AppType getAppType() {
        ensureSetup();
        return appType;
    }

    public LoginType getLoginType() {
        ensureSetup();
        return loginType;
    }

    public String getMySitesTitleTextResourceName() {
        ensureSetup();
        return mySitesTitleTextResourceName;
    }

    public String getMySitesTextResourceName() {
        ensureSetup();
        return mySitesTextResourceName;
    }

    public String getSelectYourSiteTextResourceName() {
        ensureSetup();
        return selectYourSiteTextResourceName;
    }

    public String getMySitesIcon() {
        ensureSetup();
        return mySitesIcon;
    }
}
