package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the language selection starts (back presses are ignored meanwhile).
 */
public class LanguageSelectionStartedEvent {
}
