/*
 * setItems replaces the whole list and redraws; getView reuses a recycled row when one is given,
 * fills the title and hands the icon to setIcon, which picks among a resource id, a bundled
 * drawable found by name, or an image loaded from a URL.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one drawer section: an icon and a title per DrawerItem. An icon given by resource id
 * is shown directly; one given by name is a bundled drawable of that name if one exists, otherwise
 * a URL (absolute, or a file resource id resolved against the backend).
 */
@EBean
public class MenuItemAdapter extends BaseAdapter {

    @RootContext
    protected Context context;

    /**
     * Never null, so getCount and getView work before any items are set; setItems keeps the
     * caller's list itself.
     */
    private List<DrawerItem> items = new ArrayList<>();

    public void setItems(List<DrawerItem> items) {
        this.items = items != null ? items : new ArrayList<DrawerItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item, not its position.
        return items.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is given only for layout parameters; the new row is not attached to it.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.drawer_menu_item, parent, false);
        DrawerItem item = items.get(position);
        ((TextView) row.findViewById(R.id.drawerItemTitle)).setText(item.getTitle());
        setIcon(row.findViewById(R.id.drawerItemIcon), item);
        return row;
    }

    private void setIcon(ImageView iconView, DrawerItem item) {
        String name = item.getIconName();
        // A resource id wins even when a name is also set; with neither, the default menu icon is
        // shown.
        if (item.getIconResId() != 0 || StringUtils.isNullOrEmpty(name)) {
            iconView.setImageResource(item.getIconResId() != 0 ? item.getIconResId() : R.drawable.slide_menu_icon);
            return;
        }
        // getIdentifier returns 0 when no drawable of that name is bundled, which sends the name
        // to the URL branch.
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId != 0) {
            iconView.setImageResource(resId);
        } else {
            // The prefix check covers both http and https; any other name is treated as a file
            // resource id.
            String url = name.startsWith("http") ? name : UrlUtils.getFileResourceUrl(name);
            SiaGlide.load(context, iconView, url);
        }
    }
}
