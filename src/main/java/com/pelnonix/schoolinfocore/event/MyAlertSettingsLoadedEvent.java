package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the My Alerts settings were loaded from the server.
 */
public class MyAlertSettingsLoadedEvent {
}
