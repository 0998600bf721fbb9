package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the change-password dialog closes (changed or cancelled).
 */
public class ChangePasswordFinishedEvent {
}
