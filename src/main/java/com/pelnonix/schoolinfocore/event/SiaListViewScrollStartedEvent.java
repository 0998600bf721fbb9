package com.pelnonix.schoolinfocore.event;

/**
 * Posted when a list starts scrolling.
 */
public class SiaListViewScrollStartedEvent {
}
