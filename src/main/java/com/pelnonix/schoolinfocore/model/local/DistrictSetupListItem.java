package com.pelnonix.schoolinfocore.model.local;

/**
 * A row of the district setup list: a group header or an organization.
 */
public interface DistrictSetupListItem {

    /**
     * DistrictSetupAdapter.VIEW_TYPE_HEADER or VIEW_TYPE_ITEM.
     */
    int getViewType();
}
