package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the device's network connectivity changed.
 */
public class NetworkStateChangedEvent {
}
