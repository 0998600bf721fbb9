package com.pelnonix.schoolinfocore.event;

/**
 * Posted when loading of the My Alerts settings is enabled or disabled.
 */
public class MyAlertsLoadingEnabledChangedEvent {
}
