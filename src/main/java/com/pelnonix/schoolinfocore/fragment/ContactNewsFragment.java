/*
 * Lists the news items whose category ids include this fragment's categoryId, filtered from the
 * cached news on a background thread. The adapter and tap handler are set up once the views are
 * bound, and then loading starts. Results are applied on the UI thread, and the empty message
 * shows when no item matches. A tap opens that news item's details on the back stack.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.GenericAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The news of one contact category (categoryId) from the cached news feed; a tap opens the news
 * item's details. Shows a message when the category has no news.
 */
@EFragment(R.layout.fragment_generic_list)
public class ContactNewsFragment extends ContentFragmentBase {

    @FragmentArg
    protected int contactId;
    @FragmentArg
    protected int categoryId;

    @Bean
    protected ContentManager contentManager;
    @Bean
    protected GenericAdapter<NewsDataNode> newsAdapter;

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;
    @ViewById(R.id.genericListEmptyText)
    protected TextView emptyText;

    @AfterViews
    protected void afterViewsContactNewsFragment() {
        newsAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                // The adapter is typed to NewsDataNode, so this cast holds.
                NewsDataNode news = (NewsDataNode) model;
                NewsItemDetailsFragment fragment = NewsItemDetailsFragment_.builder().newsItemsId(news.getNodeId()).build();
                fragment.setNewsItem(news);
                // The tag includes the node id, so each news item's details screen gets its own
                // tag.
                mainActivity.openFragment(fragment, true, "ContactNews_" + news.getNodeId());
            }
        });
        newsAdapter.initAdapter(recyclerView);
        loadNews();
    }

    @Background
    protected void loadNews() {
        List<NewsDataNode> categoryNews = new ArrayList<>();
        // A null news list yields an empty result, which shows the empty message instead of
        // failing.
        List<NewsDataNode> news = contentManager.getNews(true);
        if (news != null) {
            for (NewsDataNode item : news) {
                // Items with null category ids are skipped. For example, with category 7, an item
                // with ids [3, 7] is kept and one with [3] is dropped.
                if (item.getCategoryIds() != null && item.getCategoryIds().contains(categoryId)) {
                    categoryNews.add(item);
                }
            }
        }
        showNews(categoryNews);
    }

    @UiThread
    protected void showNews(List<NewsDataNode> news) {
        // The views may be gone by the time the background load finishes; the result is then
        // dropped.
        if (emptyText == null) {
            return;
        }
        newsAdapter.setItems(news);
        newsAdapter.notifyDataSetChanged();
        emptyText.setText(R.string.No_News_Items);
        emptyText.setVisibility(news.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
