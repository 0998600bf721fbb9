package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;

import java.util.List;

/**
 * Posted when the documents changed; carries the new top-level items.
 */
public class DocumentsChangedEvent {

    private final List<DocumentDataNode> items;

    public DocumentsChangedEvent(List<DocumentDataNode> items) {
        this.items = items;
    }

    public List<DocumentDataNode> getItems() {
        return items;
    }
}
