package com.pelnonix.schoolinfocore.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SiaCellAdapter;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.GotContentEvent;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.event.NoContentEvent;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the cached (offline-capable) list screens laid out with fragment_generic_list: binds
 * the list, pull-to-refresh, filter field and empty text, wires refresh and filter to the screen's
 * adapter once it is set up (enableFilter), and is registered on the Bus while resumed. Its five
 * handlers are declared here because the event index names this class.
 */
@EFragment
public abstract class OfflineFragmentBase extends ContentFragmentBase {

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;

    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    @ViewById(R.id.genericListFilter)
    protected EditText listFilter;

    @ViewById(R.id.genericListEmptyText)
    protected TextView emptyText;

    /**
     * The adapter handed to enableFilter; refresh events for other content classes are ignored.
     */
    private SiaCellAdapter<?> listAdapter;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called once the screen's adapter is set up: typing in the filter field narrows the list, and
     * pulling the list asks the adapter for new content.
     */
    protected void enableFilter(final SiaCellAdapter<?> adapter) {
        listAdapter = adapter;
        if (listFilter != null) {
            listFilter.setVisibility(View.VISIBLE);
            listFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (NetworkCheckerService_.getInstance_(getActivity()).hasNetwork()) {
                        adapter.checkForNewContent();
                    } else {
                        // No refresh starts, so no completion event will stop the spinner.
                        refreshLayout.setRefreshing(false);
                        Snackbar.make(refreshLayout, R.string.no_network_error_message, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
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

    /**
     * The adapter registered itself on the Bus in initAdapter; it leaves it here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listAdapter != null) {
            listAdapter.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentRefreshed(ContentRefreshCompletedEvent event) {
        stopRefreshingFor(event.getContentClass());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpToDate(ContentUpToDateEvent event) {
        stopRefreshingFor(event.getContentClass());
    }

    /**
     * Runs on the posting thread, so the view change is handed to the main thread.
     */
    @Subscribe
    public void onNoContent(NoContentEvent event) {
        showEmptyText(true);
    }

    @Subscribe
    public void onGotContent(GotContentEvent event) {
        showEmptyText(false);
    }

    /**
     * A closing keyboard takes the focus off the filter field.
     */
    @Subscribe
    public void onKeyboardVisibilityChanged(final KeyboardVisibilityChangedEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!event.isOpen() && listFilter != null) {
                    listFilter.clearFocus();
                }
            }
        });
    }

    private void stopRefreshingFor(Class<?> contentClass) {
        if (refreshLayout != null && listAdapter != null && contentClass == listAdapter.getParameterClass()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showEmptyText(final boolean show) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (emptyText != null) {
                    emptyText.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
