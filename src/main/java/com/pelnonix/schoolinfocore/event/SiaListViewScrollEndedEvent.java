package com.pelnonix.schoolinfocore.event;

/**
 * Posted when a list stops scrolling.
 */
public class SiaListViewScrollEndedEvent {
}
