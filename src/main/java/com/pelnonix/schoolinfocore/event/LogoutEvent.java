package com.pelnonix.schoolinfocore.event;

/**
 * Asks the main screen to sign out and show the login.
 */
public class LogoutEvent {
}
