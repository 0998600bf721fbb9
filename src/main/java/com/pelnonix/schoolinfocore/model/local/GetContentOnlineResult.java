package com.pelnonix.schoolinfocore.model.local;

import java.util.List;

/**
 * Result of an online content check: whether it differs from the cache, and the items.
 */
public class GetContentOnlineResult<T> {

    private final boolean hasNewContent;
    private final List<T> items;

    public GetContentOnlineResult(boolean hasNewContent, List<T> items) {
        this.hasNewContent = hasNewContent;
        this.items = items;
    }

    public boolean hasNewContent() {
        return hasNewContent;
    }

    public List<T> getItems() {
        return items;
    }
}
