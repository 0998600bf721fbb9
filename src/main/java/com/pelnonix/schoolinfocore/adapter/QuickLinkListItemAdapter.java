/*
 * Shows quick-link nodes in a RecyclerView and replaces the list whenever a QuickLinksChangedEvent
 * is delivered through the event bus.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.QuickLinkDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.QuickLinksChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class QuickLinkListItemAdapter extends SiaCellAdapter<QuickLinkDataNode>{

	/**
	 * Runs only while this adapter is registered with the event bus. The event's items replace the
	 * current list, with no filtering.
	 */
	@Subscribe
	public void onQuickLinksUpdated(QuickLinksChangedEvent event){
		refreshItems(event.getItems());
	}
	
	@Override
	public DataNodeDiffUtilCallback getDiffUtilCallback(List<QuickLinkDataNode> oldList, List<QuickLinkDataNode> newList){
		return new QuickLinkDiffUtilCallback(oldList, newList);
	}

	@Override
	public Class<QuickLinkDataNode> getParameterClass(){
		return QuickLinkDataNode.class;
	}
}
