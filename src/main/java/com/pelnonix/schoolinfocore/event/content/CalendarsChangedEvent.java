package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;

import java.util.List;

/**
 * Posted when the calendars changed; carries the new top-level items.
 */
public class CalendarsChangedEvent {

    private final List<CalendarDataNode> items;

    public CalendarsChangedEvent(List<CalendarDataNode> items) {
        this.items = items;
    }

    public List<CalendarDataNode> getItems() {
        return items;
    }
}
