package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

/**
 * Posted when a location is chosen in the list; carries it (null from the no-arg ctor).
 */
public class LocationSelectedEvent {

    private final LocationDataNode location;

    public LocationSelectedEvent() {
        this(null);
    }

    public LocationSelectedEvent(LocationDataNode location) {
        this.location = location;
    }

    public LocationDataNode getLocation() {
        return location;
    }
}
