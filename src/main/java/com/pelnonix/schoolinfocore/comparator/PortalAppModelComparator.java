package com.pelnonix.schoolinfocore.comparator;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;

import java.util.Comparator;

/**
 * Orders district setup organizations: the primary site first, then by name ignoring case.
 */
public class PortalAppModelComparator implements Comparator<PortalAppModel> {

    @Override
    public int compare(PortalAppModel lhs, PortalAppModel rhs) {
        if (lhs.isPrimarySite() != rhs.isPrimarySite()) {
            return lhs.isPrimarySite() ? -1 : 1;
        }
        return CalendarDataNodeComparator.compareNames(lhs.getName(), rhs.getName());
    }
}
