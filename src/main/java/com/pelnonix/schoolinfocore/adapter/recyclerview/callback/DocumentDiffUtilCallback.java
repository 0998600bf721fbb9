/*
 * Compares document node lists for DiffUtil, including which file each document points to.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Diffs document lists by name, leaf flag and file id.
 */
public class DocumentDiffUtilCallback extends DataNodeDiffUtilCallback<DocumentDataNode> {

    public DocumentDiffUtilCallback(List<DocumentDataNode> oldItems, List<DocumentDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        DocumentDataNode o = oldItems.get(oldItemPosition);
        DocumentDataNode n = newItems.get(newItemPosition);
        // A node with no file gives null in place of the file id, so getFileId is never called on
        // a missing file. Replacing the attached file is detected through its id.
        return StringUtils.equals(o.getName(), n.getName())
                && o.isLeaf() == n.isLeaf()
                && StringUtils.equals(o.getFile() == null ? null : o.getFile().getFileId(),
                        n.getFile() == null ? null : n.getFile().getFileId());
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // Returns no payload; a changed document row is rebound in full.
        return null;
    }
}
