/*
 * setItems copies the given categories into the adapter's own list; getView reuses or builds a
 * NewsfeedCategoryListItem and binds it to its category and the current listener, so that row
 * reports its toggle changes. Without a listener, rows are bound to null.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * ListView adapter of newsfeed categories, one NewsfeedCategoryListItem (name and toggle) a row.
 * Toggle changes go to the listener set with setListener.
 */
@EBean
public class NewsfeedCategorySubscriptionAdapter extends BaseAdapter {

    /**
     * Told after a row's toggle changed and its preference was written.
     */
    public interface NewsfeedCategorySubscriptionChangedListener {
        void subscriptionChanged(int categoryId, boolean subscribed);
    }

    @RootContext
    protected Context context;

    /**
     * The adapter's own copy; later changes to the caller's list are not shown until setItems is
     * called again.
     */
    private List<NewsfeedCategorySubscription> items = new ArrayList<>();
    private NewsfeedCategorySubscriptionChangedListener listener;

    public void setListener(NewsfeedCategorySubscriptionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the list; null shows nothing.
     */
    public void setItems(List<NewsfeedCategorySubscription> categories) {
        // Cleared first, so a null argument leaves an empty list.
        items.clear();
        if (categories != null) {
            items.addAll(categories);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NewsfeedCategorySubscription getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the category id, not the position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on this adapter offering one view type, so any recycled row is a
        // category item.
        NewsfeedCategoryListItem view = convertView != null
                ? (NewsfeedCategoryListItem) convertView
                : NewsfeedCategoryListItem_.build(context);
        // The listener is passed at every bind, so one set after rows exist reaches them when they
        // are next bound.
        view.bind(getItem(position), listener);
        return view;
    }
}
