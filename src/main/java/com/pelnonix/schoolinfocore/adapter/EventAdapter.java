/*
 * Events come from the calendar given to setCalendar: loadItems passes its list to refreshItems,
 * which sorts them with this adapter's comparator before showing them. When a refresh brings a new
 * calendar tree, calendarsChanged either rebuilds the all-events list from every leaf or swaps in
 * the same calendar from the new tree, then reloads. setCalendar must be called before loadItems,
 * or the list shows only the empty row.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.support.v7.util.DiffUtil;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.EventDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

/**
 * Lists the events of one calendar, ordered by start date. The all-events calendar shows the
 * events of every calendar in the tree.
 */
@EBean
public class EventAdapter extends SiaCellAdapter<EventDataNode> {

    /**
     * Null until setCalendar; every method here treats null as nothing to show or update.
     */
    private CalendarDataNode calendar;

    public void setCalendar(CalendarDataNode calendar) {
        this.calendar = calendar;
    }

    @Override
    public Class<EventDataNode> getParameterClass() {
        return EventDataNode.class;
    }

    @Override
    public DiffUtil.Callback getDiffUtilCallback(List<EventDataNode> oldItems, List<EventDataNode> newItems) {
        return new EventDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public void loadItems() {
        // A calendar without an event list shows the empty row rather than leaving the old items.
        List<EventDataNode> events = calendar == null ? null : calendar.getEvents();
        refreshItems(events != null ? events : new ArrayList<EventDataNode>());
    }

    /**
     * Takes the calendar again from a new calendar tree; a calendar no longer in the tree leaves
     * the list as it is.
     */
    public void calendarsChanged(List<CalendarDataNode> calendars) {
        if (calendar == null || calendars == null) {
            return;
        }
        // The all-events calendar is not looked up by id; its own event list is overwritten with
        // the events gathered from the new tree.
        if (calendar.isAllEventsCalendar()) {
            List<EventDataNode> allEvents = new ArrayList<>();
            collectEvents(allEvents, calendars);
            calendar.setEvents(allEvents);
        } else {
            // The node is found by id anywhere in the new tree and replaces the old object, so
            // later updates read the new one.
            CalendarDataNode updated = (CalendarDataNode) DataNodeUtils.getDataNodeById(calendars, calendar.getNodeId());
            if (updated == null) {
                return;
            }
            calendar = updated;
        }
        loadItems();
    }

    private void collectEvents(List<EventDataNode> events, List<CalendarDataNode> calendars) {
        // Leaves with events contribute them; other nodes are searched through their children, so
        // leaves of 2 and 1 events under one parent give 3 events, with no duplicates removed.
        for (CalendarDataNode c : calendars) {
            if (c.isLeaf() && c.getEvents() != null) {
                events.addAll(c.getEvents());
            } else if (c.getChildren() != null) {
                collectEvents(events, c.getChildren());
            }
        }
    }

    /**
     * Events come with the calendars, so a refresh fetches the calendars; new ones arrive as a
     * CalendarsChangedEvent.
     */
    @Override
    @Background
    public void checkForNewContent() {
        // Asks for calendars, not events, because events are only delivered inside the calendar
        // tree.
        GetContentOnlineResult<CalendarDataNode> result = contentManager.getCalendarsOnline();
        if (result != null && result.hasNewContent()) {
            calendarsChanged(result.getItems());
        } else {
            onContentRefreshed();
            // Posted for the event class, so listeners waiting on event content stop their
            // refresh.
            Bus.post(new ContentUpToDateEvent(getParameterClass()));
        }
    }

    @Override
    protected String getEmptyMessage() {
        return context.getString(R.string.no_event);
    }

    @Override
    public Comparator<EventDataNode> getDataNodeComparator() {
        // Start dates are compared as plain strings and a missing date counts as empty, so it
        // sorts first; two events with equal start strings fall back to the name order.
        final Comparator<EventDataNode> byName = super.getDataNodeComparator();
        return new Comparator<EventDataNode>() {
            @Override
            public int compare(EventDataNode a, EventDataNode b) {
                String sa = a.getStartDate() == null ? "" : a.getStartDate();
                String sb = b.getStartDate() == null ? "" : b.getStartDate();
                int c = sa.compareTo(sb);
                return c != 0 ? c : byName.compare(a, b);
            }
        };
    }
}
