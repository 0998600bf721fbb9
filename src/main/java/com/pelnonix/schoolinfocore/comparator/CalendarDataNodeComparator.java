/*
 * Sorts data nodes so an all-events calendar comes before any other node, then by name ignoring
 * case; compareNames is also used by PortalAppModelComparator.
 */
package com.pelnonix.schoolinfocore.comparator;

import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;

import java.util.Comparator;

/**
 * Orders calendar list nodes: the all-events calendar first, then by name ignoring case.
 */
public class CalendarDataNodeComparator implements Comparator<DataNode> {

    @Override
    public int compare(DataNode lhs, DataNode rhs) {
        boolean lhsAll = lhs instanceof CalendarDataNode && ((CalendarDataNode) lhs).isAllEventsCalendar();
        boolean rhsAll = rhs instanceof CalendarDataNode && ((CalendarDataNode) rhs).isAllEventsCalendar();
        // The all-events flag decides the order only when exactly one side has it; a node that is
        // not a calendar counts as not all-events.
        if (lhsAll != rhsAll) {
            return lhsAll ? -1 : 1;
        }
        return compareNames(lhs.getName(), rhs.getName());
    }

    static int compareNames(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            // A null name sorts before any non-null name, and two nulls are equal; for example
            // (null, "Art") gives -1.
            return lhs == null ? (rhs == null ? 0 : -1) : 1;
        }
        return lhs.compareToIgnoreCase(rhs);
    }
}
