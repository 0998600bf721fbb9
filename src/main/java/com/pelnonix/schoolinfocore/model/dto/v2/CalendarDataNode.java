/*
 * A calendar node with an image, an all-events flag, its events and its sub-calendars. Setters let
 * callers fill the image, flag and events after creation, and canShow tells whether the calendar
 * has anything to list.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A calendar: its events, and for a folder its sub-calendars.
 */
public class CalendarDataNode extends DataNode {

    private String image;
    private boolean allEventsCalendar;
    private List<EventDataNode> events;
    private List<CalendarDataNode> children;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isAllEventsCalendar() {
        return allEventsCalendar;
    }

    public void setAllEventsCalendar(boolean allEventsCalendar) {
        this.allEventsCalendar = allEventsCalendar;
    }

    public List<EventDataNode> getEvents() {
        return events;
    }

    public void setEvents(List<EventDataNode> events) {
        this.events = events;
    }

    @Override
    public List<CalendarDataNode> getChildren() {
        return children;
    }

    /**
     * A calendar can show when it has events or sub-calendars.
     */
    public boolean canShow() {
        // Null and empty lists both count as nothing: no events with one sub-calendar gives true,
        // while both null or both empty gives false.
        return (events != null && !events.isEmpty()) || (children != null && !children.isEmpty());
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(getName());
        // A null or empty image id leaves setLeftImage uncalled.
        if (!StringUtils.isNullOrEmpty(image)) {
            cell.setLeftImage(image);
        }
        // Unlike DataNode.bindToSIACell, the arrow is shown whatever the leaf flag is.
        cell.showNavigationArrow();
    }
}
