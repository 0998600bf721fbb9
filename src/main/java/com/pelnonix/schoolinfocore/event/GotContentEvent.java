package com.pelnonix.schoolinfocore.event;

/**
 * Posted when a content list received items.
 */
public class GotContentEvent {
}
