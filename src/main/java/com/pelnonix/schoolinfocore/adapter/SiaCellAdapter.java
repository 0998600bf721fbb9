package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILoadMoreListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EmptyDataNode;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the content list adapters: one SiaCell per DataNode. originalItems holds the unfiltered
 * set, filteredItems what is shown (sorted unless disableSorting, narrowed by the filter text).
 * An empty list shows one EmptyDataNode row carrying getEmptyMessage(). Updates may come from any
 * thread and are applied on the UI thread as DiffUtil updates. The adapter registers itself on the
 * Bus in initAdapter (for the content handlers its subclasses declare) and leaves it in onDestroy.
 */
@EBean
public abstract class SiaCellAdapter<T extends DataNode> extends SiaRecyclerViewAdapterBase<SiaViewHolder> implements Filterable {

    private static final int VIEW_TYPE_CELL = 0;
    private static final int VIEW_TYPE_EMPTY = 1;

    @RootContext
    protected Context context;
    @Bean
    protected ContentManager contentManager;
    @Bean
    protected OrganizationManager organizationManager;

    protected List<T> originalItems = new ArrayList<>();
    protected List<T> filteredItems = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected boolean disableSorting;

    /**
     * When set, the adapter shows this node's children instead of the top-level content.
     */
    protected T parentNode;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Filter defaultFilter = new DataNodeFilter();
    private volatile String filterText;
    private ISiaCellClickListener siaCellClickListener;
    private ILoadMoreListener loadMoreListener;
    private RecyclerView loadMoreRecyclerView;
    private boolean loadingMore;

    public abstract Class<T> getParameterClass();

    public abstract DiffUtil.Callback getDiffUtilCallback(List<T> oldItems, List<T> newItems);

    @Override
    public void initAdapter(RecyclerView recyclerView) {
        initAdapter(recyclerView, null, null);
    }

    /**
     * afterInitAction runs once the adapter is bound to the list (e.g. to enable the filter).
     */
    public void initAdapter(RecyclerView recyclerView, Runnable afterInitAction) {
        initAdapter(recyclerView, null, afterInitAction);
    }

    public void initAdapter(RecyclerView recyclerView, View noItemsView, Runnable afterInitAction) {
        initAdapter(recyclerView, new LinearLayoutManager(recyclerView.getContext()), noItemsView, afterInitAction);
    }

    @Override
    public void initAdapter(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, View noItemsView, Runnable afterInitAction) {
        this.recyclerView = recyclerView;
        try {
            Bus.register(this);
        } catch (EventBusException e) {
            // Adapters that declare no content handler (news, events) have nothing to register.
        }
        super.initAdapter(recyclerView, layoutManager, noItemsView, afterInitAction);
    }

    public void onDestroy() {
        Bus.unregister(this);
        disableLoadMore();
    }

    public void setSiaCellClickListener(ISiaCellClickListener siaCellClickListener) {
        this.siaCellClickListener = siaCellClickListener;
    }

    /**
     * Takes effect on the next loadItems().
     */
    public void setParentNode(T node) {
        this.parentNode = node;
    }

    /**
     * Shows the parent node's children, or the cached top-level content; when nothing is cached
     * the content is fetched on a background thread.
     */
    @SuppressWarnings("unchecked")
    public void loadItems() {
        if (parentNode != null) {
            List<T> children = (List<T>) parentNode.getChildren();
            updateItems(children != null ? children : new ArrayList<T>());
            return;
        }
        List<T> cached = contentManager.getContent(getParameterClass(), false);
        if (cached != null && !cached.isEmpty()) {
            refreshItems(cached);
        } else {
            loadItemsOnline();
        }
    }

    @Background
    protected void loadItemsOnline() {
        List<T> items = contentManager.getContent(getParameterClass(), true);
        refreshItems(items != null ? items : new ArrayList<T>());
    }

    /**
     * Fetches the content online; new content replaces the list, otherwise listeners are told the
     * content is up to date.
     */
    @Background
    public void checkForNewContent() {
        GetContentOnlineResult<T> result = contentManager.getContentOnline(getParameterClass());
        if (result != null && result.hasNewContent()) {
            refreshItems(result.getItems());
        } else {
            onContentRefreshed();
            Bus.post(new ContentUpToDateEvent(getParameterClass()));
        }
    }

    /**
     * Replaces the items with new top-level content (null is ignored). While a parent node is set,
     * that node is looked up in the new tree and its children are shown; if it is gone the list
     * stays as it is. Safe to call from any thread.
     */
    @SuppressWarnings("unchecked")
    public void refreshItems(final List<T> items) {
        if (items == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshItems(items);
                }
            });
            return;
        }
        if (parentNode != null) {
            DataNode updatedParent = DataNodeUtils.getDataNodeById(items, parentNode.getNodeId());
            if (updatedParent == null) {
                return;
            }
            parentNode = (T) updatedParent;
            List<T> children = (List<T>) updatedParent.getChildren();
            updateItems(children != null ? children : new ArrayList<T>());
            return;
        }
        updateItems(items);
    }

    /**
     * Appends a page of items (load-more) and allows the next load-more.
     */
    public void loadCompleted(List<T> items) {
        loadingMore = false;
        if (items == null) {
            return;
        }
        List<T> all = new ArrayList<>(originalItems);
        all.addAll(items);
        updateItems(all);
    }

    /**
     * Calls the listener once each time the list is scrolled to its last row, until
     * loadCompleted(...) is called.
     */
    public void enableLoadMore(RecyclerView recyclerView, ILoadMoreListener loadMoreListener) {
        disableLoadMore();
        this.loadMoreListener = loadMoreListener;
        this.loadMoreRecyclerView = recyclerView;
        this.loadingMore = false;
        recyclerView.addOnScrollListener(loadMoreScrollListener);
    }

    public void disableLoadMore() {
        if (loadMoreRecyclerView != null) {
            loadMoreRecyclerView.removeOnScrollListener(loadMoreScrollListener);
        }
        loadMoreRecyclerView = null;
        loadMoreListener = null;
    }

    private final RecyclerView.OnScrollListener loadMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (loadingMore || loadMoreListener == null || originalItems.isEmpty()) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (last != RecyclerView.NO_POSITION && last >= getItemCount() - 1) {
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
    };

    /**
     * Sorts, filters and shows the items; runs on the UI thread.
     */
    private void updateItems(List<T> items) {
        List<T> sorted = new ArrayList<>(items);
        sortItems(sorted);
        originalItems = sorted;

        List<T> newItems = new ArrayList<>();
        for (T item : sorted) {
            if (StringUtils.isNullOrEmpty(filterText) || item.matchesFilter(filterText)) {
                newItems.add(item);
            }
        }

        if (newItems.isEmpty() || isShowingEmptyRow()) {
            if (newItems.isEmpty()) {
                showEmptyRow();
            } else {
                filteredItems.clear();
                filteredItems.addAll(newItems);
                notifyDataSetChanged();
            }
        } else {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(getDiffUtilCallback(filteredItems, newItems), true);
            refreshUI(newItems, result, false);
        }
        onContentRefreshed();
    }

    private boolean isShowingEmptyRow() {
        return filteredItems.isEmpty() || filteredItems.get(0) instanceof EmptyDataNode;
    }

    @SuppressWarnings("unchecked")
    private void showEmptyRow() {
        EmptyDataNode emptyDataNode = new EmptyDataNode();
        emptyDataNode.setMessage(getEmptyMessage());
        filteredItems.clear();
        filteredItems.add((T) emptyDataNode);
        notifyDataSetChanged();
    }

    /**
     * Shows newItems through the diff result; with scrollToTop the list then shows its first row
     * (used for filter results).
     */
    protected void refreshUI(List<T> newItems, DiffUtil.DiffResult diffResult, boolean scrollToTop) {
        filteredItems.clear();
        filteredItems.addAll(newItems);
        diffResult.dispatchUpdatesTo(this);
        if (scrollToTop && recyclerView != null && !filteredItems.isEmpty()) {
            recyclerView.scrollToPosition(0);
        }
    }

    protected void sortItems(List<T> items) {
        Comparator<T> comparator = getDataNodeComparator();
        if (!disableSorting && comparator != null) {
            Collections.sort(items, comparator);
        }
    }

    /**
     * Tells listeners (the screen's refresh spinner) that this content type finished refreshing.
     */
    protected void onContentRefreshed() {
        Bus.post(new ContentRefreshCompletedEvent(getParameterClass()));
    }

    protected String getEmptyMessage() {
        return context.getString(R.string.no_items);
    }

    public int countAllItems() {
        return originalItems.size();
    }

    /**
     * Orders by name, ignoring case; nodes without a name come last.
     */
    public Comparator<T> getDataNodeComparator() {
        return new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                if (a.getName() == null || b.getName() == null) {
                    return a.getName() == null ? (b.getName() == null ? 0 : 1) : -1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
    }

    @Override
    public Filter getFilter() {
        return defaultFilter;
    }

    @Override
    public int getItemViewType(int position) {
        return filteredItems.get(position) instanceof EmptyDataNode ? VIEW_TYPE_EMPTY : VIEW_TYPE_CELL;
    }

    @Override
    public SiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SiaCellViewHolder(SiaCell_.build(context));
    }

    @Override
    public void onBindViewHolder(SiaViewHolder holder, int position) {
        T item = filteredItems.get(position);
        if (item instanceof EmptyDataNode) {
            EmptyDataNode emptyDataNode = (EmptyDataNode) item;
            if (emptyDataNode.getMessage() == null) {
                emptyDataNode.setMessage(getEmptyMessage());
            }
            // The empty row is not clickable, whatever cell it reuses.
            ((SiaCellViewHolder) holder).bind(item, null, null);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        } else {
            ((SiaCellViewHolder) holder).bind(item, siaCellClickListener, null);
        }
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * Keeps the nodes whose matchesFilter accepts the text; a blank text shows all items. The
     * text is remembered, so later content updates stay filtered.
     */
    private class DataNodeFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String text = constraint == null ? "" : constraint.toString().toLowerCase().trim();
            filterText = text;
            List<T> result = new ArrayList<>();
            for (T item : originalItems) {
                if (StringUtils.isNullOrEmpty(text) || item.matchesFilter(text)) {
                    result.add(item);
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            filterResults.count = result.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            List<T> newItems = (List<T>) filterResults.values;
            if (newItems == null) {
                return;
            }
            if (newItems.isEmpty()) {
                showEmptyRow();
            } else if (isShowingEmptyRow()) {
                filteredItems.clear();
                filteredItems.addAll(newItems);
                notifyDataSetChanged();
            } else {
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(getDiffUtilCallback(filteredItems, newItems), true);
                refreshUI(newItems, result, true);
            }
        }
    }
}
