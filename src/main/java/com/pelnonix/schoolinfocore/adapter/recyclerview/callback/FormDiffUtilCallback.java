/*
 * Compares form node lists for DiffUtil by name and URL.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Diffs form lists by name and URL.
 */
public class FormDiffUtilCallback extends DataNodeDiffUtilCallback<FormDataNode> {

    public FormDiffUtilCallback(List<FormDataNode> oldItems, List<FormDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        FormDataNode o = oldItems.get(oldItemPosition);
        FormDataNode n = newItems.get(newItemPosition);
        // The leaf flag is not compared here. A form changes only if its name or URL differs.
        return StringUtils.equals(o.getName(), n.getName()) && StringUtils.equals(o.getUrl(), n.getUrl());
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // Returns no payload, so a changed form is rebound from scratch.
        return null;
    }
}
