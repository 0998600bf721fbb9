package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * Placeholder row shown when a list or filter has nothing to show.
 */
public class EmptyDataNode extends DataNode {

    private String message;

    public EmptyDataNode() {
        setLeaf(true);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(message, null, true);
    }
}
