/*
 * Cell adapter for InfoPageDataNode lists that refreshes its rows from each InfoPagesChangedEvent,
 * using InfoPageDiffUtilCallback to compare the old and new lists.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.support.v7.util.DiffUtil;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.InfoPageDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class InfoPageAdapter extends SiaCellAdapter<InfoPageDataNode> {

    /**
     * Supplies the element class at runtime because the type argument is erased.
     */
    @Override
    public Class<InfoPageDataNode> getParameterClass() {
        return InfoPageDataNode.class;
    }

    @Override
    public DiffUtil.Callback getDiffUtilCallback(List<InfoPageDataNode> oldItems, List<InfoPageDataNode> newItems) {
        return new InfoPageDiffUtilCallback(oldItems, newItems);
    }

    /**
     * Runs only while this adapter is registered with an EventBus.
     */
    @Subscribe
    public void onInfoPagesUpdated(InfoPagesChangedEvent event) {
        refreshItems(event.getItems());
    }
}
