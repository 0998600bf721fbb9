package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

import java.util.List;

/**
 * Posted when the locations changed; carries the new top-level items.
 */
public class LocationsChangedEvent {

    private final List<LocationDataNode> items;

    public LocationsChangedEvent(List<LocationDataNode> items) {
        this.items = items;
    }

    public List<LocationDataNode> getItems() {
        return items;
    }
}
