package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;

import java.util.List;

/**
 * Posted when the forms changed; carries the new items.
 */
public class FormsChangedEvent {

    private final List<FormDataNode> items;

    public FormsChangedEvent(List<FormDataNode> items) {
        this.items = items;
    }

    public List<FormDataNode> getItems() {
        return items;
    }
}
