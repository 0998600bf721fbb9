package com.pelnonix.schoolinfocore.event.content;

/**
 * Posted when the A/B day schedule changed.
 */
public class AbDaysChangedEvent {
}
