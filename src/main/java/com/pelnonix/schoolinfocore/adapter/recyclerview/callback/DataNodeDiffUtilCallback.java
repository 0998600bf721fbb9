/*
 * Base for the node-list DiffUtil callbacks. It holds the old and new lists, reports their sizes
 * and decides whether two positions hold the same item. Each subclass adds content equality and
 * its payload.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import android.support.v7.util.DiffUtil;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;

import java.util.List;

/**
 * DiffUtil callback for node lists: rows are the same item when their node ids match; subclasses
 * decide content equality and the change payload.
 */
public abstract class DataNodeDiffUtilCallback<T extends DataNode> extends DiffUtil.Callback {

    /**
     * The lists are kept as passed in, not copied, so they must not change while DiffUtil runs
     * over this callback.
     */
    protected List<T> oldItems;
    protected List<T> newItems;

    public DataNodeDiffUtilCallback(List<T> oldItems, List<T> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty. Diffing from null to a loaded list of three nodes reports
        // three insertions.
        return oldItems == null ? 0 : oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems == null ? 0 : newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = oldItems.get(oldItemPosition);
        T newItem = newItems.get(newItemPosition);
        // Both class and node id must match. Two nodes of different types that share an id are
        // treated as a removal plus an insertion, not as a change.
        return oldItem.getClass() == newItem.getClass() && oldItem.getNodeId() == newItem.getNodeId();
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Delegates to the abstract hook, so every subclass has to state its payload explicitly.
        return getChangePayloadImpl(oldItemPosition, newItemPosition);
    }

    protected abstract Object getChangePayloadImpl(int oldItemPosition, int newItemPosition);
}
