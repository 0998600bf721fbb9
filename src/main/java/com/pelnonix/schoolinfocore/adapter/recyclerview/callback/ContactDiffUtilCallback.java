/*
 * Compares contact node lists for DiffUtil by the fields a contact row depends on.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Diffs contact lists by name, image and address.
 */
public class ContactDiffUtilCallback extends DataNodeDiffUtilCallback<ContactDataNode> {

    public ContactDiffUtilCallback(List<ContactDataNode> oldItems, List<ContactDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ContactDataNode o = oldItems.get(oldItemPosition);
        ContactDataNode n = newItems.get(newItemPosition);
        // Name, image, address and leaf flag must all match. For example, a contact whose address
        // alone was edited is reported as changed and rebound.
        return StringUtils.equals(o.getName(), n.getName())
                && StringUtils.equals(o.getImage(), n.getImage())
                && StringUtils.equals(o.getAddress(), n.getAddress())
                && o.isLeaf() == n.isLeaf();
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        // No partial-update payload; DiffUtil rebinds changed contacts completely.
        return null;
    }
}
