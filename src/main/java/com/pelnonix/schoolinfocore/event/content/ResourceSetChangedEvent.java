package com.pelnonix.schoolinfocore.event.content;

/**
 * Posted when the organization's set of content resources changed.
 */
public class ResourceSetChangedEvent {
}
