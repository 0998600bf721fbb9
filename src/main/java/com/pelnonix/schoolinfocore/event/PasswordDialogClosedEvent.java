package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the password dialog was closed.
 */
public class PasswordDialogClosedEvent {
}
