/*
 * Compares location node lists for DiffUtil by the fields that describe a place and its map
 * marker.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Diffs location lists by name, address and pin icon.
 */
public class LocationDiffUtilCallback extends DataNodeDiffUtilCallback<LocationDataNode> {

    public LocationDiffUtilCallback(List<LocationDataNode> oldItems, List<LocationDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        LocationDataNode o = oldItems.get(oldItemPosition);
        LocationDataNode n = newItems.get(newItemPosition);
        // Name, address, pin icon URL and leaf flag must all match. Changing only the pin icon is
        // enough to rebind the row.
        return StringUtils.equals(o.getName(), n.getName())
                && StringUtils.equals(o.getAddress(), n.getAddress())
                && StringUtils.equals(o.getPushPinIconUrl(), n.getPushPinIconUrl())
                && o.isLeaf() == n.isLeaf();
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // Returns no payload, so changed locations are rebound in full.
        return null;
    }
}
