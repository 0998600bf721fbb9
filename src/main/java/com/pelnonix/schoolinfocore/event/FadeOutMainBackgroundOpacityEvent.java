package com.pelnonix.schoolinfocore.event;

/**
 * Asks the main screen to fade its background out.
 */
public class FadeOutMainBackgroundOpacityEvent {
}
