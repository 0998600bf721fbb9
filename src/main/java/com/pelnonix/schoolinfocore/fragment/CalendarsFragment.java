package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.CalendarAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Lists the calendars (with the all-events calendar at the top level). A calendar folder opens a
 * nested copy of this screen on its children; a calendar with events (and the all-events
 * calendar) opens EventsFragment.
 */
@EFragment(R.layout.fragment_generic_list)
public class CalendarsFragment extends OfflineFragmentBase {

    @Bean
    protected CalendarAdapter calendarAdapter;

    private CalendarDataNode parentCalendar;

    /**
     * Must be called before the fragment is created; null shows the top level.
     */
    public void setParentCalendar(CalendarDataNode parentCalendar) {
        this.parentCalendar = parentCalendar;
    }

    @AfterInject
    protected void afterInjectCalendarsFragment() {
        calendarAdapter.setParentCalendar(parentCalendar);
        calendarAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsCalendarsFragment() {
        calendarAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                // Filter results may also hold events; those open nothing.
                if (!(model instanceof CalendarDataNode)) {
                    return;
                }
                CalendarDataNode calendar = (CalendarDataNode) model;
                if (calendar.isLeaf() || calendar.isAllEventsCalendar()) {
                    EventsFragment fragment = EventsFragment_.builder().title(calendar.getName()).build();
                    fragment.setCalendar(calendar);
                    mainActivity.openFragment(fragment, true, "Events_" + calendar.getNodeId());
                } else {
                    CalendarsFragment fragment = CalendarsFragment_.builder().title(calendar.getName()).build();
                    fragment.setParentCalendar(calendar);
                    mainActivity.openFragment(fragment, true, "Calendars_" + calendar.getNodeId());
                }
            }
        });

        calendarAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(calendarAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        calendarAdapter.onDestroy();
    }
}
