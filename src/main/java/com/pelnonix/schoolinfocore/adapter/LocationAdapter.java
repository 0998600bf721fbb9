/*
 * Cell adapter for LocationDataNode lists that refreshes its rows from each LocationsChangedEvent,
 * with LocationDiffUtilCallback comparing the old and new items.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.LocationDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.LocationsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class LocationAdapter extends SiaCellAdapter<LocationDataNode> {

    /**
     * Returns the element class explicitly, since the generic type is erased at runtime.
     */
    @Override
    public Class<LocationDataNode> getParameterClass() {
        return LocationDataNode.class;
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<LocationDataNode> oldItems, List<LocationDataNode> newItems) {
        return new LocationDiffUtilCallback(oldItems, newItems);
    }

    /**
     * Receives events only while registered with an EventBus; the event's items go to
     * refreshItems.
     */
    @Subscribe
    public void onLocationsChanged(LocationsChangedEvent event) {
        refreshItems(event.getItems());
    }

}
