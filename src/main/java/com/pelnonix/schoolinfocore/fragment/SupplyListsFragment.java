/*
 * Fetches the current organization's supply lists on a background thread and hands them to the
 * adapter on the UI thread. While the list scrolls, start and end events go out on the bus, and
 * while the fragment is resumed both it and its adapter are registered on the bus. A cart tap
 * arrives as a ShoppingCartClickedEvent: the handler builds BuyThisListFragment off the main
 * thread and opens it on the UI thread.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.support.v7.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SupplyListItemAdapter;
import com.pelnonix.schoolinfocore.event.ShoppingCartClickedEvent;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollEndedEvent;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollStartedEvent;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The organization's supply lists. A list's cart button opens BuyThisListFragment with that list
 * and its retailers.
 */
@EFragment(R.layout.fragment_supply_lists)
public class SupplyListsFragment extends ContentFragmentBase {
    @ViewById(R.id.supplyListsRecyclerView)
    protected RecyclerView recyclerView;

    @Bean
    protected SupplyListItemAdapter supplyListItemAdapter;

    @Bean
    protected RestService restService;

    @Bean
    protected OrganizationManager organizationManager;

    @AfterViews
    protected void afterViewsSupplyListsFragment() {
        supplyListItemAdapter.initAdapter(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Idle posts the end event and dragging or settling posts a start event, so a
                // fling posts two start events before one end event.
                Bus.post(newState == RecyclerView.SCROLL_STATE_IDLE
                        ? new SiaListViewScrollEndedEvent() : new SiaListViewScrollStartedEvent());
            }
        });
        loadSupplyLists();
    }

    @Background
    protected void loadSupplyLists() {
        // On any failure nothing is shown and the list keeps its current items.
        try {
            showSupplyLists(restService.instance().getSupplyLists(organizationManager.getCurrentOrgId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    protected void showSupplyLists(List<SupplyList> supplyLists) {
        supplyListItemAdapter.setItems(supplyLists);
        supplyListItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between resume and pause, so events posted while the fragment is paused
        // do not reach it or the adapter.
        Bus.register(this);
        Bus.register(supplyListItemAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
        Bus.unregister(supplyListItemAdapter);
    }

    /**
     * Runs on a background thread; the screen change moves to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShoppingCartClicked(ShoppingCartClickedEvent event) {
        SupplyList supplyList = event.getSupplyList();
        // The list's name becomes the new screen's title.
        BuyThisListFragment fragment = BuyThisListFragment_.builder()
                .title(supplyList.getName())
                .build();
        fragment.setSupplyList(supplyList);
        // The list's affiliates become the retailers the new screen offers.
        fragment.setRetailers(supplyList.getAffiliates());
        openBuyThisList(fragment);
    }

    @UiThread
    protected void openBuyThisList(BuyThisListFragment fragment) {
        // Tagged with the class's simple name, so every opened BuyThisList screen shares one
        // back-stack tag.
        mainActivity.openFragment(fragment, true, BuyThisListFragment.class.getSimpleName());
    }
}
