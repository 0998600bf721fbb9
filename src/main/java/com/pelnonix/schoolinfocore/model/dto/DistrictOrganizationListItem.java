package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A row of a district's organization list: an organization, or a class that groups more organizations.
 */
public class DistrictOrganizationListItem implements ISiaCellModel {

    private int id;
    private String name;
    /** File-resource id of the icon. */
    private String iconUrl;
    private boolean organization;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isOrganization() {
        return organization;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(name);
        if (organization) {
            cell.setLeftImage(iconUrl);
        } else {
            cell.showNavigationArrow();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
