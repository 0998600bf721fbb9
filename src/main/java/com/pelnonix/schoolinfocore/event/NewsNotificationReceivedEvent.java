package com.pelnonix.schoolinfocore.event;

/**
 * Posted when a news push message arrived.
 */
public class NewsNotificationReceivedEvent {
}
