/*
 * Positions are flat: each section takes one header row plus its adapter's count, and getItem,
 * getView and isHeader walk the sections subtracting that size. With sections of 2 and 3 items the
 * count is 7; position 3 is the second header, and position 5 is item 1 of the second section.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter made of titled sections, each backed by its own adapter. Every section starts
 * with a header row (not clickable; an empty header leaves only a small gap), followed by its
 * adapter's rows, in the order the sections were added.
 */
@EBean
public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Two view types keep recycled header views and item views apart.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    @RootContext
    protected Context context;

    private final List<String> headers = new ArrayList<>();
    private final List<Adapter> sections = new ArrayList<>();

    public SeparatedListAdapter() {
    }

    /**
     * Header and adapter share the same index in the two lists; only adding a section redraws,
     * while section counts are read again at each call.
     */
    public void addSection(String header, Adapter adapter) {
        headers.add(header);
        sections.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : sections) {
            count += section.getCount() + 1;
        }
        return count;
    }

    /**
     * The header text for a header row, otherwise the section adapter's item.
     */
    @Override
    public Object getItem(int position) {
        for (int i = 0; i < sections.size(); i++) {
            // The size includes the header row.
            int size = sections.get(i).getCount() + 1;
            if (position == 0) {
                return headers.get(i);
            }
            if (position < size) {
                return sections.get(i).getItem(position - 1);
            }
            position -= size;
        }
        // A position past the last section yields null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes whenever rows are added before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers are disabled, so not every row is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            if (position == 0) {
                // A recycled view is reused only if it is a TextView, else a header is inflated.
                TextView header = convertView instanceof TextView ? (TextView) convertView
                        : (TextView) LayoutInflater.from(context).inflate(R.layout.drawer_section_header, parent, false);
                header.setText(headers.get(i));
                return header;
            }
            if (position < size) {
                // The position is shifted past the header, so the section adapter sees its own
                // indices.
                return sections.get(i).getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    /**
     * With sections of 2 and 3 items, position 3 becomes 0 after the first section and is a
     * header, while position 4 is not.
     */
    private boolean isHeader(int position) {
        for (Adapter section : sections) {
            if (position == 0) {
                return true;
            }
            position -= section.getCount() + 1;
            // A negative remainder means the position fell inside the previous section's items.
            if (position < 0) {
                return false;
            }
        }
        // Positions past the last row are not headers.
        return false;
    }
}
