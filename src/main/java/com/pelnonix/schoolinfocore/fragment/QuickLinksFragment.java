/*
 * Starts loading the quick links right after injection, then on view creation binds the adapter to
 * the inherited list view, turns on the filter through its callback and routes each tap to
 * WebFragment.openUrl with the link's name as the title. The fragment's destroy is forwarded to
 * the adapter.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.QuickLinkListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Lists the quick links; a tap opens the link in the in-app web screen (or, when the
 * organization sends all links to the browser, in the browser after confirmation).
 */
@EFragment(R.layout.fragment_generic_list)
public class QuickLinksFragment extends OfflineFragmentBase {

    @Bean
    protected QuickLinkListItemAdapter quickLinkListItemAdapter;

    @AfterInject
    protected void afterInjectQuickLinksFragment() {
        quickLinkListItemAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsQuickLinksFragment() {
        quickLinkListItemAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                QuickLinkDataNode link = (QuickLinkDataNode) model;
                // Passing true makes WebFragment ask before leaving the app, but only when the
                // organization's settings send all links to the browser; otherwise the link opens
                // in a new in-app web screen, and an empty url opens nothing.
                WebFragment.openUrl(mainActivity, link.getName(), link.getUrl(), true);
            }
        });

        quickLinkListItemAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(quickLinkListItemAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        quickLinkListItemAdapter.onDestroy();
    }
}
