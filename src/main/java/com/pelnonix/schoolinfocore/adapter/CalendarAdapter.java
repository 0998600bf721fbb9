/*
 * Shows either the calendar list or one calendar's children in a RecyclerView, and filters it by
 * text. loadItems picks the source: with a parent set it shows that parent's children; otherwise
 * it takes all calendars from the content manager and may prepend a synthetic calendar holding
 * every leaf calendar's events. CalendarsChangedEvent and new online content both go through
 * onCalendarsUpdated, so a nested view follows its parent by node id. CalendarFilter walks
 * originalItems recursively, and its matches are sorted and diffed against filteredItems before
 * the view is refreshed.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.support.v7.util.DiffUtil;
import android.view.ViewGroup;
import android.widget.Filter;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.CalendarDiffUtilCallback;
import com.pelnonix.schoolinfocore.comparator.CalendarDataNodeComparator;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EmptyDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class CalendarAdapter extends SiaCellAdapter<DataNode> {

    /**
     * One filter and one comparator per adapter; getFilter and getDataNodeComparator return these
     * same objects each time.
     */
    private CalendarFilter calendarFilter = new CalendarFilter();
    private CalendarDataNodeComparator calendarDataNodeComparator = new CalendarDataNodeComparator();

    /**
     * Null means the top-level list; when set, loadItems shows only this calendar's children and
     * never adds the all-events calendar.
     */
    private CalendarDataNode parentCalendar;

    public CalendarDataNode getParentCalendar() {
        return parentCalendar;
    }

    public void setParentCalendar(CalendarDataNode parentCalendar) {
        this.parentCalendar = parentCalendar;
    }

    @Override
    public Class<DataNode> getParameterClass() {
        return DataNode.class;
    }

    @Override
    public DiffUtil.Callback getDiffUtilCallback(List<DataNode> oldListItems, List<DataNode> newListItems) {
        return new CalendarDiffUtilCallback(oldListItems, newListItems);
    }

    @Override
    public void loadItems() {
        if (parentCalendar != null){
            loadItems(parentCalendar.getChildren(), false);
        } else {
            List<CalendarDataNode> calendars = contentManager.getCalendars(true);
            loadItems(calendars, true);
        }
    }

    /**
     * Does nothing when calendars or app settings are missing. Non-leaf calendars are always
     * listed; leaf calendars appear only if canShow returns true.
     */
    private void loadItems(List<CalendarDataNode> calendars, boolean addAllCalendar) {
        if (calendars == null){
            return;
        }

        AppSettings appSettings = organizationManager.getAppSettings();
        if (appSettings == null){
            return;
        }

        CalendarDataNode allEventsCalendar = null;

        // The all-events entry needs the top-level list, the setting enabled, and more than one
        // calendar: with two top-level calendars it is built, with exactly one no merged entry is
        // made.
        if (addAllCalendar && appSettings.isAllEventsCalendarEnabled() && calendars.size() > 1){
            allEventsCalendar = new CalendarDataNode();
            allEventsCalendar.setName(context.getString(R.string.all_events));
            allEventsCalendar.setImage(appSettings.getImages().getLogo());
            allEventsCalendar.setLeaf(false);
            allEventsCalendar.setAllEventsCalendar(true);
            // The events list must start empty and non-null because setAllEvents appends into it
            // rather than replacing it.
            allEventsCalendar.setEvents(new ArrayList<>());

            setAllEvents(allEventsCalendar, calendars);
        }

        List<DataNode> items = new ArrayList<>();
        for (CalendarDataNode calendar : calendars) {
            if (calendar.isLeaf() && !calendar.canShow())
            {
                continue;
            }
            items.add(calendar);
        }

        // Inserted after the loop so it lands at index 0, ahead of the real calendars, and only
        // when canShow passes for it.
        if (allEventsCalendar != null && allEventsCalendar.canShow()){
            items.add(0, allEventsCalendar);
        }

        refreshItems(items);
    }

    /**
     * Depth-first walk: a leaf with events contributes all of them, and any other node with
     * children is searched recursively. For example, a leaf with 3 events followed by a group of
     * two leaves with 2 events each yields 7 events, in that order. Events are appended without
     * removing duplicates.
     */
    private void setAllEvents(CalendarDataNode allEventsCalendar, List<CalendarDataNode> calendars){
        for (CalendarDataNode calendar : calendars){
            if (calendar.isLeaf() && calendar.getEvents() != null){
                allEventsCalendar.getEvents().addAll(calendar.getEvents());
            } else if (calendar.getChildren() != null){
                setAllEvents(allEventsCalendar, calendar.getChildren());
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onCalendarsUpdated(CalendarsChangedEvent event) {
        // In a nested view the parent is looked up by node id in the new tree; if it is not found,
        // the current list stays as it is.
        if (parentCalendar != null) {
            CalendarDataNode updatedParent = (CalendarDataNode) DataNodeUtils.getDataNodeById(event.getItems(), parentCalendar.getNodeId());
            if (updatedParent != null){
                this.parentCalendar = updatedParent;
                loadItems(updatedParent.getChildren(), false);
            }
        } else {
            loadItems(event.getItems(), true);
        }
    }

    @Override
    @Background
    public void checkForNewContent() {
        // Runs on a background thread. When nothing changed, listeners get a ContentUpToDateEvent
        // instead of a reload. New content reloads the list as a change event does, so a nested
        // view keeps showing its parent's children.
        GetContentOnlineResult<CalendarDataNode> calendarResult = contentManager.getCalendarsOnline();
        if (calendarResult.hasNewContent()) {
            onCalendarsUpdated(new CalendarsChangedEvent(calendarResult.getItems()));
        } else {
            onContentRefreshed();
            Bus.post(new ContentUpToDateEvent(getParameterClass()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is a calendar and 1 an event; anything else, such as the EmptyDataNode
        // placeholder the filter inserts, gets Integer.MIN_VALUE.
        DataNode item = filteredItems.get(position);
        if (item instanceof CalendarDataNode) {
            return 0;
        } else if (item instanceof EventDataNode) {
            return 1;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public SiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type, Integer.MIN_VALUE included, is shown with the same SiaCell view.
        SiaCellViewHolder ret;
        if (viewType == 0) {
            ret = new SiaCellViewHolder(SiaCell_.build(context));
        } else {
            ret = new SiaCellViewHolder(SiaCell_.build(context));
        }

        return ret;
    }

    @Override
    protected String getEmptyMessage()
    {
        return context.getString(R.string.no_event);
    }

    @Override
    public int countAllItems() {
        int ret = 0;
        for (DataNode cdn: originalItems) {
            if (!cdn.isLeaf()){
                ret++;
            }
        }
        return ret;
    }

    @Override
    public Filter getFilter() {
        return calendarFilter;
    }

    @Override
    public Comparator<DataNode> getDataNodeComparator() {
        return calendarDataNodeComparator;
    }

    private class CalendarFilter extends Filter {

        public CalendarFilter() {
            super();
        }


        @Override
        protected FilterResults performFiltering(CharSequence filterTextCharSequence) {
            String filterText = filterTextCharSequence.toString().toLowerCase().trim();
            FilterResults filterResults = new FilterResults();
            if (StringUtils.isNullOrEmpty(filterText)) {
                filterResults.values = originalItems;
                filterResults.count = originalItems.size();
            } else {
                List<DataNode> filteredDataNodes = new ArrayList<>();
                applyFilter(filteredDataNodes, originalItems, filterText);

                filterResults.values = filteredDataNodes;
                filterResults.count = filteredDataNodes.size();
            }

            return filterResults;
        }

        /**
         * Pre-order walk: a node is added when it matches, then its children (for non-leaf nodes)
         * and, for calendars, its events are searched. Matches from deep in the tree therefore
         * come out in one flat list. A null list ends that branch.
         */
        private void applyFilter(List<DataNode> filteredItems, List<? extends DataNode> nodesToFilter, String filterText){
            if (nodesToFilter == null){
                return;
            }

            for (DataNode dn : nodesToFilter) {
                if (dn.matchesFilter(filterText)) {
                    filteredItems.add(dn);
                }
                if (!dn.isLeaf()) {
                    applyFilter(filteredItems, dn.getChildren(), filterText);
                }

                if (dn instanceof CalendarDataNode){
                    applyFilter(filteredItems, ((CalendarDataNode) dn).getEvents(), filterText);
                }
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults.values != null) {

                List<DataNode> newListItems = (ArrayList)filterResults.values;

                if (newListItems.size() > 0) {
                    sortItems(newListItems);
                    DiffUtil.Callback callback = getDiffUtilCallback(filteredItems, newListItems);
                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback, true);
                    refreshUI(newListItems, result, true);
                } else {
                    filteredItems.clear();
                    filteredItems.add(new EmptyDataNode());

                    if (recyclerView != null){
                        recyclerView.getRecycledViewPool().clear();
                    }

                    notifyDataSetChanged();
                }
            }
        }
    }
}
