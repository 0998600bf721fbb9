package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the refresh token expired; the main screen signs out.
 */
public class RefreshTokenExpiredEvent {
}
