package com.pelnonix.schoolinfocore.fragment;

import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILoadMoreListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.NewsNotificationReceivedEvent;
import com.pelnonix.schoolinfocore.event.NewsfeedSlidesChangedEvent;
import com.pelnonix.schoolinfocore.event.NoHomeHeaderAvailableEvent;
import com.pelnonix.schoolinfocore.event.content.AbDaysChangedEvent;
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Home screen: the organization's news feed (cached first, pull to refresh, further pages on
 * scroll), where a tap opens the item's details or its link. A {@code newsId} argument, as from a
 * push notification, opens that item's details at once. Home here has no header or slides, so
 * their events change nothing.
 */
@EFragment(R.layout.fragment_news)
public class HomeFragment extends ContentFragmentBase {

    @FragmentArg
    protected Integer newsId;

    @ViewById(R.id.newsListView)
    protected RecyclerView newsListView;
    @ViewById(R.id.newsRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    @Bean
    protected NewsItemAdapter newsItemAdapter;
    @Bean
    protected RestService restService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected NetworkCheckerService networkCheckerService;

    /**
     * The next page to fetch; -1 once an empty page came back.
     */
    private int nextPage = 2;

    @AfterInject
    protected void afterInjectHomeFragment() {
        newsItemAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsHomeFragment() {
        // Cleared after use so a rebuilt view does not open the details again.
        if (newsId != null) {
            openNewsItemDetails(newsId);
            newsId = null;
        }
        refreshLayout.setColorSchemeColors(organizationManager.getAppTheme().getNavbarColor());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (networkCheckerService.hasNetwork()) {
                    newsItemAdapter.checkForNewContent();
                } else {
                    refreshLayout.setRefreshing(false);
                    Snackbar.make(refreshLayout, R.string.no_network_error_message, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        newsListView.setVisibility(View.VISIBLE);
        if (networkCheckerService.hasNetwork()) {
            newsItemAdapter.enableLoadMore(newsListView, new ILoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadNextNewsPage();
                }
            });
        } else {
            newsItemAdapter.disableLoadMore();
        }
        newsItemAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell siaCell) {
                NewsDataNode node = (NewsDataNode) model;
                // The "no news" placeholder (id 0) leads to the alert settings.
                if (node.getNodeId() == 0) {
                    mainActivity.openFragment(MyAlertsTabsFragment_.builder()
                            .title(getString(R.string.My_Alerts)).build());
                    return;
                }
                if (!StringUtils.isNullOrEmpty(node.getLink())) {
                    try {
                        Utils.openUrlInExternalApp(mainActivity, node.getLink());
                        return;
                    } catch (Exception e) {
                        // falls through to the details screen
                    }
                }
                openNewsItemDetails(node.getNodeId());
            }
        });
        newsItemAdapter.initAdapter(newsListView);
    }

    @Background
    protected void loadNextNewsPage() {
        if (nextPage == -1) {
            return;
        }
        try {
            NewsDataNodePage page = restService.instance().getNewsPage(organizationManager.getCurrentOrgId(), nextPage);
            if (page != null && page.getItems() != null && page.getItems().size() > 0) {
                loadPageInAdapter(page);
            } else {
                nextPage = -1;
                disableLoadMore();
            }
        } catch (Exception e) {
            // The same page is asked for again on the next load-more.
            e.printStackTrace();
        }
    }

    @UiThread
    protected void loadPageInAdapter(NewsDataNodePage page) {
        if (paused || newsListView == null) {
            return;
        }
        nextPage++;
        newsItemAdapter.loadCompleted(page.getItems());
    }

    @UiThread
    protected void disableLoadMore() {
        if (!paused) {
            newsItemAdapter.disableLoadMore();
        }
    }

    private void openNewsItemDetails(int newsItemId) {
        NewsItemDetailsFragment details = NewsItemDetailsFragment_.builder().newsItemsId(newsItemId).build();
        details.setNewsItem(newsItemAdapter.getNewsItemById(newsItemId));
        mainActivity.openFragment(details, true, HomeFragment_.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        newsItemAdapter.onDestroy();
    }

    @Subscribe
    public void onAbDaysChanged(AbDaysChangedEvent event) {
        // no A/B-day header on this Home
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentRefreshCompleted(ContentRefreshCompletedEvent event) {
        if (refreshLayout != null && event.getContentClass() == NewsDataNode.class) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpToDate(ContentUpToDateEvent event) {
        if (refreshLayout != null && event.getContentClass() == NewsDataNode.class) {
            refreshLayout.setRefreshing(false);
            Snackbar.make(refreshLayout, R.string.content_up_to_date_message, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onNoHomeHeaderAvailable(NoHomeHeaderAvailableEvent event) {
        // no header on this Home
    }

    @Subscribe
    public void onNewsfeedSlidesChanged(NewsfeedSlidesChangedEvent event) {
        // no slides on this Home
    }

    @Subscribe
    public void onNewsNotificationReceived(NewsNotificationReceivedEvent event) {
        if (!paused) {
            newsItemAdapter.loadItems();
        }
    }

    @Subscribe
    public void onNewsChanged(NewsChangedEvent event) {
        if (paused) {
            return;
        }
        newsItemAdapter.refreshFirstPage(event.getItems());
        nextPage = 2;
    }
}
