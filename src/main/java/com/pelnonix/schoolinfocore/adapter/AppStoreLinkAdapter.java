/*
 * Binds app store link nodes to the shared cell-list behaviour of SiaCellAdapter. It supplies the
 * node class, an AppDiffUtilCallback for diffing lists, and an event-bus handler that replaces the
 * items whenever an AppStoreLinksChangedEvent is posted.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.AppDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.AppStoreLinksChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class AppStoreLinkAdapter extends SiaCellAdapter<AppStoreLinkDataNode> {

    @Override
    public Class<AppStoreLinkDataNode> getParameterClass() {
        return AppStoreLinkDataNode.class;
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<AppStoreLinkDataNode> oldListItems, List<AppStoreLinkDataNode> newListItems) {
        return new AppDiffUtilCallback(oldListItems, newListItems);
    }

    /**
     * EventBus invokes this on delivery; it only fires while this bean is registered on the bus.
     * The event's list goes to refreshItems unchanged.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onAppStoreLinksUpdated(AppStoreLinksChangedEvent event) {
        refreshItems(event.getItems());
    }
}
