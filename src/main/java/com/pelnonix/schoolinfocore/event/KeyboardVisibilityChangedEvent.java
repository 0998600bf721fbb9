package com.pelnonix.schoolinfocore.event;

/**
 * Posted when the soft keyboard opens or closes.
 */
public class KeyboardVisibilityChangedEvent {

    private final boolean open;

    public KeyboardVisibilityChangedEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
