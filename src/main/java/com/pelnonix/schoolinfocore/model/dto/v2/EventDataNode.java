/*
 * One calendar event whose start and end dates are display strings, filtered by name and location
 * and shown as a header, an optional date range and an optional location line.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * One calendar event; dates are display strings from the server.
 */
public class EventDataNode extends DataNode {

    private String startDate;
    private String endDate;
    private String location;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public boolean matchesFilter(String filterText) {
        // Dates are not searched; only the name and location are matched, ignoring case.
        return containsText(filterText, getName(), location);
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setHeaderText(getName());
        // With start "May 3" and end "May 5" this gives "May 3 - May 5"; an empty end, or one
        // equal to the start, gives just the start.
        String when = StringUtils.isNullOrEmpty(endDate) || endDate.equals(startDate)
                ? startDate : startDate + " - " + endDate;
        // Body text is set only when the result is non-empty, so an event with no dates gets no
        // body line.
        if (!StringUtils.isNullOrEmpty(when)) {
            cell.setBodyText(when);
        }
        if (!StringUtils.isNullOrEmpty(location)) {
            cell.setBottomText(location);
        }
    }
}
