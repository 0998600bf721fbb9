/*
 * Shows picture nodes in a RecyclerView and replaces the whole list each time a
 * PicturesChangedEvent arrives on the event bus.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.PictureDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.PicturesChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class PictureListItemAdapter extends SiaCellAdapter<PictureDataNode>{


	/**
	 * Runs only while this adapter is registered with the event bus. The event's list replaces the
	 * current items outright.
	 */
	@Subscribe
	public void onPicturesUpdated(PicturesChangedEvent event){
		refreshItems(event.getItems());
	}

	@Override
	public DataNodeDiffUtilCallback getDiffUtilCallback(List<PictureDataNode> oldList, List<PictureDataNode> newList){
		return new PictureDiffUtilCallback(oldList, newList);
	}

	@Override
	public Class<PictureDataNode> getParameterClass(){
		return PictureDataNode.class;
	}

}
