package com.pelnonix.schoolinfocore.event;

/**
 * Posted when a contact newsfeed subscription was changed.
 */
public class ContactSubscriptionChangedEvent {
}
