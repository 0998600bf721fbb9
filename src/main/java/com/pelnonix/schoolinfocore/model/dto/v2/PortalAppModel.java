/*
 * Holds one organization as offered in district quick setup: id, name, logo id, a primary-site
 * flag, and its organization class name with a sort rank. Only selected has a setter, so the
 * selection is the one value that can change after the object is filled.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * An organization offered in the district quick setup, grouped by its organization class.
 */
public class PortalAppModel {

    private int id;
    private String name;
    private String logoId;
    private boolean primarySite;
    private String organizationClassName;
    private int organizationClassSortRank;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoId() {
        return logoId;
    }

    public boolean isPrimarySite() {
        return primarySite;
    }

    public String getOrganizationClassName() {
        return organizationClassName;
    }

    public int getOrganizationClassSortRank() {
        return organizationClassSortRank;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
