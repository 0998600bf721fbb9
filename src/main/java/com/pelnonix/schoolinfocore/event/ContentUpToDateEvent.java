package com.pelnonix.schoolinfocore.event;

/**
 * Posted when a refresh found nothing new for the named node class.
 */
public class ContentUpToDateEvent {

    private final Class<?> contentClass;

    public ContentUpToDateEvent(Class<?> contentClass) {
        this.contentClass = contentClass;
    }

    public Class<?> getContentClass() {
        return contentClass;
    }
}
