/*
 * Lists the events of the calendar given through setCalendar. The adapter gets the calendar and
 * starts loading right after injection. The recycler view is bound once the views exist, and the
 * filter is enabled from that callback. A calendar change event hands the new calendar list to the
 * adapter, and onDestroy releases it.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.EventAdapter;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists one calendar's events (all calendars' events for the all-events calendar), filterable
 * and refreshable; follows calendar changes while resumed.
 */
@EFragment(R.layout.fragment_generic_list)
public class EventsFragment extends OfflineFragmentBase {

    @Bean
    protected EventAdapter eventAdapter;

    private CalendarDataNode calendar;

    /**
     * Must be called before the fragment is created.
     */
    public void setCalendar(CalendarDataNode calendar) {
        // This is a plain field that is read once, in afterInjectEventsFragment. Setting it later
        // never reaches the adapter.
        this.calendar = calendar;
    }

    @AfterInject
    protected void afterInjectEventsFragment() {
        // The calendar must be on the adapter before loadItems runs, hence this order.
        eventAdapter.setCalendar(calendar);
        eventAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsEventsFragment() {
        eventAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(eventAdapter);
            }
        });
    }

    @Subscribe
    public void onCalendarsChanged(CalendarsChangedEvent event) {
        // The adapter receives the whole changed list.
        eventAdapter.calendarsChanged(event.getItems());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventAdapter.onDestroy();
    }
}
