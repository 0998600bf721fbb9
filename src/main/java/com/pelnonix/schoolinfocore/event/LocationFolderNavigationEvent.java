package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

/**
 * Posted when the location list opens a folder; carries it (null for the top level or the no-arg ctor).
 */
public class LocationFolderNavigationEvent {

    private final LocationDataNode folder;

    public LocationFolderNavigationEvent() {
        this(null);
    }

    public LocationFolderNavigationEvent(LocationDataNode folder) {
        this.folder = folder;
    }

    public LocationDataNode getFolder() {
        return folder;
    }
}
