/*
 * Compares two lists of app store link nodes for DiffUtil, using the base class's identity check
 * and adding a content check.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Diffs app store link lists by name, links, leaf and empty flags.
 */
public class AppDiffUtilCallback extends DataNodeDiffUtilCallback<AppStoreLinkDataNode> {

    public AppDiffUtilCallback(List<AppStoreLinkDataNode> oldItems, List<AppStoreLinkDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        AppStoreLinkDataNode o = oldItems.get(oldItemPosition);
        AppStoreLinkDataNode n = newItems.get(newItemPosition);
        // All five values must match. If only one differs, for example the Android URL, DiffUtil
        // reports the row as changed and rebinds it.
        return StringUtils.equals(o.getName(), n.getName())
                && StringUtils.equals(o.getAndroidUrl(), n.getAndroidUrl())
                && StringUtils.equals(o.getOtherUrl(), n.getOtherUrl())
                && o.isLeaf() == n.isLeaf() && o.isEmpty() == n.isEmpty();
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // A null payload makes DiffUtil rebind a changed row in full instead of partially.
        return null;
    }
}
