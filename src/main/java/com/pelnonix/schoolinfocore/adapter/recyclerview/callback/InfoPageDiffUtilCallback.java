/*
 * Compares info page node lists for DiffUtil by name and HTML body.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Diffs info page lists by name and body.
 */
public class InfoPageDiffUtilCallback extends DataNodeDiffUtilCallback<InfoPageDataNode> {

    public InfoPageDiffUtilCallback(List<InfoPageDataNode> oldItems, List<InfoPageDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        InfoPageDataNode o = oldItems.get(oldItemPosition);
        InfoPageDataNode n = newItems.get(newItemPosition);
        // Because the whole body HTML is compared, an edit anywhere in the page marks its row as
        // changed, even if the name stays the same.
        return StringUtils.equals(o.getName(), n.getName()) && StringUtils.equals(o.getBodyHtml(), n.getBodyHtml());
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // A changed page gets a full rebind, with no payload.
        return null;
    }
}
