package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;

import java.util.List;

/**
 * Posted when the info pages changed; carries the new items.
 */
public class InfoPagesChangedEvent {

    private final List<InfoPageDataNode> items;

    public InfoPagesChangedEvent(List<InfoPageDataNode> items) {
        this.items = items;
    }

    public List<InfoPageDataNode> getItems() {
        return items;
    }
}
