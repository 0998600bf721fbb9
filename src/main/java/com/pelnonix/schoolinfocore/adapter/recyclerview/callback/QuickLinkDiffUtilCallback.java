/*
 * Compares quick link node lists for DiffUtil by name and target URL.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Diffs quick link lists by name and URL.
 */
public class QuickLinkDiffUtilCallback extends DataNodeDiffUtilCallback<QuickLinkDataNode> {

    public QuickLinkDiffUtilCallback(List<QuickLinkDataNode> oldItems, List<QuickLinkDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        QuickLinkDataNode o = oldItems.get(oldItemPosition);
        QuickLinkDataNode n = newItems.get(newItemPosition);
        // The leaf flag is not compared. Editing only the URL of a link marks its row as changed.
        return StringUtils.equals(o.getName(), n.getName()) && StringUtils.equals(o.getUrl(), n.getUrl());
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // Quick links carry no payload, so a changed row is rebound in full.
        return null;
    }
}
