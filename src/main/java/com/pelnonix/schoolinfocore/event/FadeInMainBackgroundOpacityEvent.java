package com.pelnonix.schoolinfocore.event;

/**
 * Asks the main screen to fade its background in.
 */
public class FadeInMainBackgroundOpacityEvent {
}
