package com.pelnonix.schoolinfocore.adapter;

import com.bumptech.glide.Glide;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollEndedEvent;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollStartedEvent;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

/**
 * The supply lists as SiaCells, each with its shopping-cart button (SupplyList binds the cell).
 * While its list scrolls, image loads are paused.
 */
@EBean
public class SupplyListItemAdapter extends GenericAdapter<SupplyList> {

    @Subscribe
    public void onSiaListViewScrollStartedEvent(SiaListViewScrollStartedEvent event) {
        Glide.with(context).pauseRequests();
    }

    @Subscribe
    public void onSiaListViewScrollEndedEvent(SiaListViewScrollEndedEvent event) {
        Glide.with(context).resumeRequests();
    }
}
