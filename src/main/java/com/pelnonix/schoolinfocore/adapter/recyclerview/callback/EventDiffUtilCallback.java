/*
 * Provides RecyclerView diff checks for lists of EventDataNode, inheriting the rest from
 * DataNodeDiffUtilCallback and judging content by name alone.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class EventDiffUtilCallback extends DataNodeDiffUtilCallback<EventDataNode> {

    public EventDiffUtilCallback(List<EventDataNode> oldItems, List<EventDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        EventDataNode oldItem = oldItems.get(oldItemPosition);
        EventDataNode newItem = newItems.get(newItemPosition);

        // Events whose names match count as unchanged even if other fields differ.
        return StringUtils.equals(oldItem.getName(), newItem.getName());
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // No payload is produced for a changed event, so it carries no partial-update data.
        return null;
    }
}
