/*
 * Wraps one PortalAppModel as an organization row of the district setup list, reporting the
 * adapter's item view type so the adapter can tell it apart from group headers.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;

/**
 * Organization row of the district setup list.
 */
public class DistrictSetupGroupItem implements DistrictSetupListItem {

    private final PortalAppModel model;

    public DistrictSetupGroupItem(PortalAppModel model) {
        this.model = model;
    }

    public PortalAppModel getModel() {
        return model;
    }

    @Override
    public int getViewType() {
        return DistrictSetupAdapter.VIEW_TYPE_ITEM;
    }
}
