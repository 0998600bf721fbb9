package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;

import java.util.List;

/**
 * Posted when the quick links changed; carries the new items.
 */
public class QuickLinksChangedEvent {

    private final List<QuickLinkDataNode> items;

    public QuickLinksChangedEvent(List<QuickLinkDataNode> items) {
        this.items = items;
    }

    public List<QuickLinkDataNode> getItems() {
        return items;
    }
}
