/*
 * Wires NewsFragment at runtime. onCreate reads the argument bundle and obtains the adapter and
 * services, then runs the after-inject hook. onCreateView inflates fragment_news, and
 * onViewCreated triggers the view lookup and the after-views hooks. onDestroyView clears the view
 * references. The three threaded methods are overridden to run the parent body on the UI thread or
 * on a background executor. FragmentBuilder_ writes title and newsId into the bundle that onCreate
 * reads.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsFragment_
    extends NewsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    public final static String NEWS_ID_ARG = "newsId";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed while init_ runs so that registerOnViewChangedListener
        // attaches to this fragment's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment system adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_news, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these is why NewsFragment null-checks the list and refresh layout in its
        // callbacks.
        contentView_ = null;
        newsListView = null;
        refreshLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // All fields are assigned before afterInjectNewsFragment, which calls into
        // newsItemAdapter.
        newsItemAdapter = NewsItemAdapter_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        afterInjectNewsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, which looks up the views and runs the after-views hooks.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewsFragment_.FragmentBuilder_ builder() {
        return new NewsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        newsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.newsListView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.newsRefreshLayout));
        // The base-class hook runs before the news hook, so base setup is done before
        // setupNewsList.
        afterViewsContentFragmentBase();
        afterViewsNewsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
            if (args.containsKey(NEWS_ID_ARG)) {
                // newsId is stored as a Serializable; if the key is absent the field stays null
                // and no details open.
                newsId = ((Integer) args.getSerializable(NEWS_ID_ARG));
            }
        }
    }

    @Override
    protected void loadPageInAdapter(final NewsDataNodePage newsPage) {
        // Posts the parent body to the main thread with no delay, so callers on the background
        // thread never touch views directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewsFragment_ .super.loadPageInAdapter(newsPage);
            }

        }


        , 0);
    }

    @Override
    protected void disableLoadMore() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewsFragment_ .super.disableLoadMore();
            }

        }


        , 0);
    }

    @Override
    protected void loadNextNewsPage() {
        // Any throwable from the parent body is handed to the default uncaught-exception handler
        // rather than being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NewsFragment_.super.loadNextNewsPage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NewsFragment_ .FragmentBuilder_, NewsFragment>
    {


        @Override
        public NewsFragment build() {
            // Only arguments are set here; returning the generated subclass ensures the injection
            // in onCreate runs.
            NewsFragment_ fragment_ = new NewsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public NewsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public NewsFragment_.FragmentBuilder_ newsId(Integer newsId) {
            args.putSerializable(NEWS_ID_ARG, newsId);
            return this;
        }

    }

}
