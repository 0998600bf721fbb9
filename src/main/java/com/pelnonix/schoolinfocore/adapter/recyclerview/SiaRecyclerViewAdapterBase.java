package com.pelnonix.schoolinfocore.adapter.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the app's RecyclerView adapters: binds the adapter to its list with a layout manager,
 * optionally shows a "no items" view while the adapter is empty, and runs an action once bound.
 */
public abstract class SiaRecyclerViewAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SiaRecyclerViewAdapterBase() {
    }

    /**
     * Binds this adapter to the list with a vertical LinearLayoutManager.
     */
    public void initAdapter(RecyclerView recyclerView) {
        initAdapter(recyclerView, new LinearLayoutManager(recyclerView.getContext()), null, null);
    }

    /**
     * Binds this adapter to the list with the given layout manager. noItemsView (may be null) is
     * visible exactly while the adapter holds no rows; afterInitAction (may be null) runs once,
     * right after the adapter is bound.
     */
    public void initAdapter(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, final View noItemsView, Runnable afterInitAction) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this);

        if (noItemsView != null) {
            noItemsView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    noItemsView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }
            });
        }

        if (afterInitAction != null) {
            afterInitAction.run();
        }
    }
}
