package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;

import java.util.List;

/**
 * Posted when the app store links changed; carries the new top-level items.
 */
public class AppStoreLinksChangedEvent {

    private final List<AppStoreLinkDataNode> items;

    public AppStoreLinksChangedEvent(List<AppStoreLinkDataNode> items) {
        this.items = items;
    }

    public List<AppStoreLinkDataNode> getItems() {
        return items;
    }
}
