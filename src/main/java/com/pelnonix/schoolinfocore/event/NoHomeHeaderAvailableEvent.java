package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the home screen has no header to show.
 */
public class NoHomeHeaderAvailableEvent {
}
