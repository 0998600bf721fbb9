package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;

import java.util.List;

/**
 * Posted when the pictures changed; carries the new items.
 */
public class PicturesChangedEvent {

    private final List<PictureDataNode> items;

    public PicturesChangedEvent(List<PictureDataNode> items) {
        this.items = items;
    }

    public List<PictureDataNode> getItems() {
        return items;
    }
}
