/*
 * Holds an organization's app configuration: name, theme, images, hall pass settings, external
 * links, sign-in options, menu sections and feature flags. The theme is the only value with a
 * setter, so it can be replaced after the object is filled, while the others are read-only. None
 * of the object or list fields has a default, so any of them can be null.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * An organization's app settings: theme, menu, login options and feature switches.
 */
public class AppSettings {

    private String organizationName;
    private AppTheme appTheme;
    private AppImages images;
    private HallPassSettings hallPassSettings;
    private ExternalLinks externalLinks;
    private AuthOptions authOptions;
    private List<MenuSection> menuSections;
    private boolean openAllLinksInBrowser;
    private boolean openSupplyListBuyListInBrowser;
    private boolean allEventsCalendarEnabled;
    private boolean canceled;

    public String getOrganizationName() {
        return organizationName;
    }

    public AppTheme getAppTheme() {
        return appTheme;
    }

    /**
     * The only setter in the class; it replaces the whole theme object rather than single colours.
     */
    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    public AppImages getImages() {
        return images;
    }

    public HallPassSettings getHallPassSettings() {
        return hallPassSettings;
    }

    public ExternalLinks getExternalLinks() {
        return externalLinks;
    }

    /**
     * May be null.
     */
    public AuthOptions getAuthOptions() {
        return authOptions;
    }

    public List<MenuSection> getMenuSections() {
        return menuSections;
    }

    public boolean isOpenAllLinksInBrowser() {
        return openAllLinksInBrowser;
    }

    public boolean isOpenSupplyListBuyListInBrowser() {
        return openSupplyListBuyListInBrowser;
    }

    /**
     * Like the other flags, this is false unless it was set to true.
     */
    public boolean isAllEventsCalendarEnabled() {
        return allEventsCalendarEnabled;
    }

    /**
     * True when the organization's service has ended.
     */
    public boolean isCanceled() {
        return canceled;
    }
}
