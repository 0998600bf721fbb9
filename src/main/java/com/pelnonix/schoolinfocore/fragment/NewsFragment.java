/*
 * Shows a paged news list in a swipe-to-refresh RecyclerView: the adapter loads its items when the
 * fragment is injected, and later pages are fetched on a background thread as the list asks for
 * more. A tap on a cell opens the alerts screen, an external link or an in-app details fragment.
 * The nextPage counter tracks which page to fetch next and where the list ends (-1). The
 * background loader reads it, the UI-thread page handler advances it and the news-changed
 * subscriber resets it. Event-bus subscriptions are live only between onResume and onPause, and
 * the inherited paused flag drops updates that arrive while paused.
 */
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
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.NetworkUnreachableException;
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

@EFragment(R.layout.fragment_news)
public class NewsFragment extends ContentFragmentBase {
    @Bean
    protected RestService restService;
    @Bean
    protected OrganizationManager organizationManager;
    @ViewById(R.id.newsListView)
    protected RecyclerView newsListView;
    @ViewById(R.id.newsRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;
    @Bean
    protected NewsItemAdapter newsItemAdapter;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @FragmentArg
    protected Integer newsId;

    /**
     * Starts at 2 and goes back to 2 whenever onNewsChanged gives the adapter a new first page. It
     * rises only after a non-empty page reaches the adapter, and -1 stops all further fetches.
     */
    private int nextPage = 2;

    @AfterInject
    protected void afterInjectNewsFragment()    {
        newsItemAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsNewsFragment() {
        setupNewsList();
    }

    private void setupNewsList() {
        // setupNewsList runs on every after-views pass, so the id argument is cleared after use;
        // otherwise a recreated view would open the same details again.
        if (newsId != null) {
            openNewsItemDetails(newsId);
            newsId = null;
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a network, the spinner keeps turning until onContentRefreshCompleted
                // reports news content. Without one it is stopped here, because nothing else would
                // clear it.
                if (networkCheckerService.hasNetwork()) {
                    newsItemAdapter.checkForNewContent();
                } else {
                    refreshLayout.setRefreshing(false);
                    Snackbar.make(refreshLayout, R.string.no_network_error_message, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        refreshLayout.setColorSchemeColors(organizationManager.getAppTheme().getNavbarColor());
        newsListView.setVisibility(View.VISIBLE);

        // Network is checked only once, at setup, so load-more stays off for this view if there
        // was no connection then.
        if (!networkCheckerService.hasNetwork()) {
            newsItemAdapter.disableLoadMore();
        }
        else {
            newsItemAdapter.enableLoadMore(newsListView, new ILoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadNextNewsPage();
                }
            });
        }

        newsItemAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell siaCell) {
                NewsDataNode node = (NewsDataNode)model;
                // A node id of 0 is handled as the alerts entry and opens the alerts tabs instead
                // of a news item.
                if (node.getNodeId() == 0) {
                    String title = siaCell.getContext().getString(R.string.My_Alerts);
                    MyAlertsTabsFragment myAlertFragment = MyAlertsTabsFragment_.builder()
                            .title(title)
                            .build();

                    mainActivity.openFragment(myAlertFragment);
                    return;
                }

                // A non-empty link is opened externally. If that throws, the exception is
                // swallowed and the tap falls through to the in-app details screen.
                if (!StringUtils.isNullOrEmpty(node.getLink())) {
                    try {
                        Utils.openUrlInExternalApp(mainActivity, node.getLink());
                        return;
                    } catch (Exception e) {
                    }
                }

                openNewsItemDetails(node.getNodeId());
            }
        });

        newsItemAdapter.initAdapter(newsListView);
    }

    @Background
    protected void loadNextNewsPage() {
        // -1 means an earlier fetch came back empty, so no request is made.
        if (nextPage == -1) {
            return;
        }

        try {
            // Runs on a background thread, while nextPage is advanced later on the UI thread. For
            // example, the first load-more fetches page 2 and, once that page is in the adapter,
            // the next one fetches page 3.
            NewsDataNodePage newsPage = restService.instance().getNewsPage(organizationManager.getCurrentOrgId(), nextPage);
            if (newsPage.getItems() != null && newsPage.getItems().size() > 0) {
                loadPageInAdapter(newsPage);
            } else {
                // A null or empty item list ends paging: load-more is switched off on the UI
                // thread and nextPage is marked -1.
                disableLoadMore();

                //signal no more pages to load
                nextPage = -1;
            }
        } catch (NetworkUnreachableException e) {
            // On failure nextPage is left unchanged, so the next load-more asks for the same page
            // again.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    protected void loadPageInAdapter(NewsDataNodePage newsPage)  {
        // While paused the page is dropped without advancing nextPage, so it is fetched again
        // later.
        if (paused) {
            return;
        }

        // The list view is set to null in onDestroyView, so a page arriving after the view is gone
        // is ignored.
        if (newsItemAdapter != null && newsListView != null) {
            nextPage++;
            newsItemAdapter.loadCompleted(newsPage.getItems());
        }
    }

    @UiThread
    protected void disableLoadMore() {
        if (newsItemAdapter != null && !paused) {
            newsItemAdapter.disableLoadMore();
        }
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
        if (newsItemAdapter != null)  {
            newsItemAdapter.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentRefreshCompleted(ContentRefreshCompletedEvent event) {
        if (refreshLayout != null) {
            // Refresh events carry a content class, and only news content stops this spinner.
            if (event.getContentClass() == NewsDataNode.class) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpToDate(ContentUpToDateEvent event) {
        if (refreshLayout != null) {
            if (event.getContentClass() == NewsDataNode.class) {
                Snackbar.make(refreshLayout, R.string.content_up_to_date_message, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread.
     */
    @Subscribe
    public void onNewsChanged(NewsChangedEvent event) {
        if (paused)
            return;

        newsItemAdapter.refreshFirstPage(event.getItems());
        // Resetting to 2 makes the next load-more fetch the page that follows the fresh first
        // page.
        nextPage = 2;
    }

    @Subscribe
    public void onNewsNotificationReceived(NewsNotificationReceivedEvent event) {
        if (paused)
            return;

        if (newsItemAdapter != null) {
            newsItemAdapter.loadItems();
        }
    }

    private void openNewsItemDetails(int newsItemId) {
        NewsItemDetailsFragment newsItemDetails = NewsItemDetailsFragment_.builder()
                .newsItemsId(newsItemId)
                .build();
        // The details fragment gets both the id argument and whatever item the adapter currently
        // holds for that id.
        newsItemDetails.setNewsItem(newsItemAdapter.getNewsItemById(newsItemId));

        mainActivity.openFragment(newsItemDetails, true, HomeFragment_.class.getSimpleName());
    }
}
