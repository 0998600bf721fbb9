/*
 * Holds a district's id, name, header image id, the title, item title and item icon for the
 * organization selector, the subtitles for setting up now or skipping setup, and its portal
 * organizations. Only the organization list is guaranteed non-null: it is created on first access
 * and kept.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * A district: its texts for setup and selector screens and its organizations.
 */
public class DistrictModel {

    private int id;
    private String name;
    private String headerId;
    private String orgSelectorTitle;
    private String orgSelectorItemTitle;
    private String orgSelectorItemIcon;
    private String setupNowSubtitle;
    private String skipSetupSubtitle;
    private List<PortalAppModel> organizations;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * File-resource id of the header image.
     */
    public String getHeaderId() {
        return headerId;
    }

    public String getOrgSelectorTitle() {
        return orgSelectorTitle;
    }

    public String getOrgSelectorItemTitle() {
        return orgSelectorItemTitle;
    }

    public String getOrgSelectorItemIcon() {
        return orgSelectorItemIcon;
    }

    public String getSetupNowSubtitle() {
        return setupNowSubtitle;
    }

    public String getSkipSetupSubtitle() {
        return skipSetupSubtitle;
    }

    /**
     * Never null.
     */
    public List<PortalAppModel> getOrganizations() {
        // Storing the new list means later calls return the same instance, so items a caller adds
        // stay in this district.
        if (organizations == null) {
            organizations = new ArrayList<>();
        }
        return organizations;
    }
}
