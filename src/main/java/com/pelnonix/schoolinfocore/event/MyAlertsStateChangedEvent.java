package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the My Alerts settings changed locally.
 */
public class MyAlertsStateChangedEvent {
}
