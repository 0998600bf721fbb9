/*
 * Compares picture node lists for DiffUtil by name, image id and caption.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Diffs picture lists by name, image and caption.
 */
public class PictureDiffUtilCallback extends DataNodeDiffUtilCallback<PictureDataNode> {

    public PictureDiffUtilCallback(List<PictureDataNode> oldItems, List<PictureDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        PictureDataNode o = oldItems.get(oldItemPosition);
        PictureDataNode n = newItems.get(newItemPosition);
        // All three values must match. A picture whose image id changes but keeps its caption is
        // still reported as changed.
        return StringUtils.equals(o.getName(), n.getName())
                && StringUtils.equals(o.getImageId(), n.getImageId())
                && StringUtils.equals(o.getCaption(), n.getCaption());
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // Returns no payload, so DiffUtil rebinds changed pictures entirely.
        return null;
    }
}
