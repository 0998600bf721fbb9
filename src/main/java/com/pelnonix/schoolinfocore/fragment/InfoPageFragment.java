/*
 * Shows one info page's html in a WebView. After the views exist, loadInfoPage reads the cached
 * info pages on a background thread and picks the page whose id is infoPageId. It hands that page
 * to showInfoPage on the UI thread, which shows either the web view or the empty text. While
 * resumed the fragment is on the Bus. An info page change event redraws the page only when the
 * changed list still contains it.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the html of one info page (infoPageId) from the cached info pages; links in it go through
 * SiaWebViewClient. Follows info page changes while resumed; a missing page shows a message.
 */
@EFragment(R.layout.fragment_info_page)
public class InfoPageFragment extends ContentFragmentBase {

    @FragmentArg
    protected int infoPageId;

    @Bean
    protected ContentManager contentManager;
    @Bean
    protected RestService restService;

    @ViewById(R.id.infoPageWebView)
    protected WebView webView;
    @ViewById(R.id.infoPageEmptyText)
    protected TextView emptyText;

    @AfterViews
    protected void afterViewsInfoPageFragment() {
        // The client is set before any html loads, so links in the first page already go through
        // it; the screen title is passed along.
        webView.setWebViewClient(new SiaWebViewClient(getActivity(), title));
        loadInfoPage();
    }

    @Background
    protected void loadInfoPage() {
        // The cache read runs off the UI thread. A page that is not found arrives as null and
        // shows the empty text.
        showInfoPage(findInfoPage(contentManager.getContent(InfoPageDataNode.class, true)));
    }

    @Subscribe
    public void onInfoPagesChanged(InfoPagesChangedEvent event) {
        InfoPageDataNode infoPage = findInfoPage(event.getItems());
        // A changed list without this page leaves the current content in place rather than
        // switching to the empty text.
        if (infoPage != null) {
            showInfoPage(infoPage);
        }
    }

    private InfoPageDataNode findInfoPage(List<InfoPageDataNode> infoPages) {
        DataNode node = DataNodeUtils.getDataNodeById(infoPages, infoPageId);
        // The id lookup returns a DataNode, so a node of any other type counts as not found.
        return node instanceof InfoPageDataNode ? (InfoPageDataNode) node : null;
    }

    @UiThread
    protected void showInfoPage(InfoPageDataNode infoPage) {
        // Guards a posted call that runs while the views are not bound.
        if (webView == null) {
            return;
        }
        // A page without body html is treated like a missing one.
        if (infoPage == null || infoPage.getBodyHtml() == null) {
            emptyText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            return;
        }
        emptyText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // The REST base URL is the base against which relative links and resources in the html are
        // resolved.
        webView.loadDataWithBaseURL(restService.getBaseUrl(), infoPage.getBodyHtml(), "text/html", "utf-8", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is registered only while resumed, so change events that come while it is
        // paused are not received.
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }
}
