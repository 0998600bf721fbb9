package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the newsfeed slides changed.
 */
public class NewsfeedSlidesChangedEvent {
}
