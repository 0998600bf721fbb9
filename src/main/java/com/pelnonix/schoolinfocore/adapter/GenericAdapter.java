/*
 * Binds a list of ISiaCellModel to SiaCell rows, using one view type and a newly built SiaCell for
 * each holder. The list is held by reference and read on every bind, and the current click and
 * long-click listeners are handed to each holder as it is bound.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class GenericAdapter<T extends ISiaCellModel> extends SiaRecyclerViewAdapterBase<SiaCellViewHolder> {

    @RootContext
    protected Context context;
    /**
     * Stored as given, not copied; may be null, in which case getItemCount reports no rows.
     */
    protected List<T> items;
    private ISiaCellClickListener siaCellClickListener;
    private ISiaCellLongClickListener siaCellLongClickListener;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Only holders bound after this call receive the new listener; rows already on screen keep the
     * one passed at their last bind.
     */
    public void setSiaCellClickListener(ISiaCellClickListener siaCellClickListener) {
        this.siaCellClickListener = siaCellClickListener;
    }

    public void setSiaCellLongClickListener(ISiaCellLongClickListener siaCellLongClickListener) {
        this.siaCellLongClickListener = siaCellLongClickListener;
    }

    @Override
    public SiaCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SiaCellViewHolder(SiaCell_.build(context));
    }

    @Override
    public void onBindViewHolder(SiaCellViewHolder holder, int position) {
        holder.bind(items.get(position), siaCellClickListener, siaCellLongClickListener);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Reads straight from the list, so it throws when items is null or the position is out of
     * range.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow a row's place rather than its item and change when
        // items move.
        return position;
    }
}
