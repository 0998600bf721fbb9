/*
 * Is one row of the portal drill-down, with an id, a name and a type. The cell shows the name
 * centred and adds a navigation arrow for every type except Organization.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItemType;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A row of the portal drill-down: a country, a state or an organization.
 */
public class PortalListItem implements ISiaCellModel {

    private int id;
    private String name;
    private PortalOrganizationSelectorListItemType type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PortalOrganizationSelectorListItemType getType() {
        return type;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(name);
        // A null type also gets the arrow, since null is not equal to Organization.
        if (type != PortalOrganizationSelectorListItemType.Organization) {
            cell.showNavigationArrow();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
