package com.pelnonix.schoolinfocore.event;

/**
 * Posted when an online content refresh finished, naming the refreshed node class.
 */
public class ContentRefreshCompletedEvent {

    private final Class<?> contentClass;

    public ContentRefreshCompletedEvent(Class<?> contentClass) {
        this.contentClass = contentClass;
    }

    public Class<?> getContentClass() {
        return contentClass;
    }
}
