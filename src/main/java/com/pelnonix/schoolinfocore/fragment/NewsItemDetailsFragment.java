package com.pelnonix.schoolinfocore.fragment;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * One news item in full: title, author, date, image, the HTML body (its links open on tap) and,
 * when the item has a video URL, the video in the player view. The item is handed over with
 * setNewsItem; without it, it is looked up by {@code newsItemsId} in the cached news.
 */
@EFragment(R.layout.fragment_news_item_details)
public class NewsItemDetailsFragment extends Fragment {

    @FragmentArg
    protected int newsItemsId;

    @ViewById(R.id.newsDetailsTitle)
    protected TextView titleView;
    @ViewById(R.id.newsDetailsAuthor)
    protected TextView authorView;
    @ViewById(R.id.newsDetailsDate)
    protected TextView dateView;
    @ViewById(R.id.newsDetailsImage)
    protected ImageView imageView;
    @ViewById(R.id.newsDetailsPlayer)
    protected JWPlayerView jwPlayerView;
    @ViewById(R.id.newsDetailsBody)
    protected TextView bodyView;

    @Bean
    protected ContentManager contentManager;

    private NewsDataNode newsItem;

    /**
     * The item to show; null leaves the lookup by id to the fragment.
     */
    public void setNewsItem(NewsDataNode newsItem) {
        this.newsItem = newsItem;
    }

    /**
     * The player view; hidden unless the item has a video.
     */
    public JWPlayerView getJwPlayerView() {
        return jwPlayerView;
    }

    @AfterViews
    protected void afterViewsNewsItemDetailsFragment() {
        if (newsItem != null) {
            showNewsItem(newsItem);
        } else {
            findNewsItem();
        }
    }

    @Background
    protected void findNewsItem() {
        List<NewsDataNode> news = contentManager.getNews(true);
        if (news == null) {
            return;
        }
        for (NewsDataNode node : news) {
            if (node.getNodeId() == newsItemsId) {
                showNewsItem(node);
                return;
            }
        }
    }

    @UiThread
    protected void showNewsItem(NewsDataNode node) {
        newsItem = node;
        if (titleView == null) {
            return;
        }
        titleView.setText(node.getTitle());
        authorView.setText(node.getCreatedBy());
        dateView.setText(node.getCreatedAtStr());
        String body = StringUtils.isNullOrEmpty(node.getBodyHtml()) ? "" : node.getBodyHtml();
        bodyView.setText(Html.fromHtml(body));
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        String imageUrl = UrlUtils.getFileResourceUrl(node.getImageId());
        if (imageUrl != null) {
            imageView.setVisibility(View.VISIBLE);
            SiaGlide.load(getActivity(), imageView, imageUrl);
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(node.getVideoUrl())) {
            jwPlayerView.setVisibility(View.VISIBLE);
            jwPlayerView.load(UrlUtils.getAbsoluteUrl(node.getVideoUrl()));
        } else {
            jwPlayerView.setVisibility(View.GONE);
        }
    }
}
