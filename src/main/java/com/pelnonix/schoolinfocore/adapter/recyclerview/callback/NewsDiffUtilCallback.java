/*
 * Compares news node lists for DiffUtil by the title, body text, image, author and creation time
 * of each item.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Diffs news lists by the texts and image a news cell shows.
 */
public class NewsDiffUtilCallback extends DataNodeDiffUtilCallback<NewsDataNode> {

    public NewsDiffUtilCallback(List<NewsDataNode> oldItems, List<NewsDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        NewsDataNode o = oldItems.get(oldItemPosition);
        NewsDataNode n = newItems.get(newItemPosition);
        // Unlike the other node lists, this uses title and stripped body instead of name. The
        // creation time is compared as its string form, so any difference in that text counts as a
        // change.
        return StringUtils.equals(o.getTitle(), n.getTitle())
                && StringUtils.equals(o.getStrippedBody(), n.getStrippedBody())
                && StringUtils.equals(o.getImageId(), n.getImageId())
                && StringUtils.equals(o.getCreatedBy(), n.getCreatedBy())
                && StringUtils.equals(o.getCreatedAtStr(), n.getCreatedAtStr());
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // A changed news item is rebound in full because no payload is given.
        return null;
    }
}
