package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;

/**
 * Asks the main screen to download and open one document.
 */
public class OpenSingleDocumentEvent {

    private final DocumentDataNode document;

    public OpenSingleDocumentEvent(DocumentDataNode document) {
        this.document = document;
    }

    public DocumentDataNode getDocument() {
        return document;
    }
}
