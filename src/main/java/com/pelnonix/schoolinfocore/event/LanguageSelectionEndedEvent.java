package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the language selection ends.
 */
public class LanguageSelectionEndedEvent {
}
