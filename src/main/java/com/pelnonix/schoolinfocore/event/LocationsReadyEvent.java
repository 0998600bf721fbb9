package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the locations are loaded and can be shown on the map.
 */
public class LocationsReadyEvent {
}
