package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * A document file (or a folder of documents).
 */
public class DocumentDataNode extends DataNode {

    private SiaFile file;
    private List<DocumentDataNode> children;

    public SiaFile getFile() {
        return file;
    }

    @Override
    public List<DocumentDataNode> getChildren() {
        return children;
    }
}
