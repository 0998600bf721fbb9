package com.pelnonix.schoolinfocore.event;

/**
 * Posted when a content list has no items.
 */
public class NoContentEvent {
}
