package com.pelnonix.schoolinfocore.model.local;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter;

/**
 * Sticky header row naming an organization class in the district setup list.
 */
public class DistrictSetupGroupHeader implements DistrictSetupListItem, StickyHeader {

    private final String className;

    public DistrictSetupGroupHeader(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public int getViewType() {
        return DistrictSetupAdapter.VIEW_TYPE_HEADER;
    }
}
