/*
 * Compares old and new lists that mix calendar nodes and event nodes, so DiffUtil can work out
 * which rows changed.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Diffs the mixed calendar/event list: name and leaf flag, plus the image of calendars and the
 * dates and place of events.
 */
public class CalendarDiffUtilCallback extends DataNodeDiffUtilCallback<DataNode> {

    public CalendarDiffUtilCallback(List<DataNode> oldItems, List<DataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        DataNode o = oldItems.get(oldItemPosition);
        DataNode n = newItems.get(newItemPosition);
        // The class check comes first because the casts below assume n has the same class as o. It
        // also means that a calendar replaced by an event with the same name always counts as
        // changed.
        if (o.getClass() != n.getClass() || o.isLeaf() != n.isLeaf() || !StringUtils.equals(o.getName(), n.getName())) {
            return false;
        }
        if (o instanceof CalendarDataNode) {
            // For calendars, only the image is compared beyond the shared name and leaf checks.
            return StringUtils.equals(((CalendarDataNode) o).getImage(), ((CalendarDataNode) n).getImage());
        }
        if (o instanceof EventDataNode) {
            EventDataNode oe = (EventDataNode) o;
            EventDataNode ne = (EventDataNode) n;
            // An event counts as unchanged only if its start date, end date and location all match
            // as well.
            return StringUtils.equals(oe.getStartDate(), ne.getStartDate())
                    && StringUtils.equals(oe.getEndDate(), ne.getEndDate())
                    && StringUtils.equals(oe.getLocation(), ne.getLocation());
        }
        // Any other node class is judged only on class, leaf flag and name.
        return true;
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // Returns no payload, so changed rows are rebound in full.
        return null;
    }
}
