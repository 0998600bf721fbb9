/*
 * Binds contact nodes to the shared cell-list behaviour of SiaCellAdapter. It names the node
 * class, diffs old and new lists with ContactDiffUtilCallback, and replaces the items each time a
 * ContactsChangedEvent reaches its EventBus subscriber.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.ContactDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class ContactListItemAdapter extends SiaCellAdapter<ContactDataNode> {

    @Override
    public Class<ContactDataNode> getParameterClass() {
        return ContactDataNode.class;
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<ContactDataNode> oldListItems, List<ContactDataNode> newListItems) {
        return new ContactDiffUtilCallback(oldListItems, newListItems);
    }

    /**
     * EventBus calls this on delivery; the event's list goes straight to refreshItems without
     * filtering here.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onContactsUpdated(ContactsChangedEvent event) {
        refreshItems(event.getItems());
    }
}
