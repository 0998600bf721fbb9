/*
 * Backs a ListView of contact groups, each holding newsfeed category subscriptions, and filters
 * them by text. setMyAlerts puts the same group objects into both the full list and the displayed
 * list. The filter narrows the displayed list and also marks non-matching subscriptions as hidden
 * on those shared objects, so both lists see the flags. subscriptionChanged and setAllEnabled
 * change subscribed flags through the full list, which holds the same objects the displayed list
 * shows.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelnonix.schoolinfocore.model.dto.ContactNewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.ContactSubscriptionListItemView;
import com.pelnonix.schoolinfocore.view.ContactSubscriptionListItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class ContactSubscriptionAdapter  extends BaseAdapter implements Filterable {

    @RootContext
    protected Context context;

    @Bean
    protected OrganizationManager organizationManager;

    private MyAlerts myAlerts;

    /**
     * items holds every group; filteredItems is what getCount, getItem and getView read.
     */
    private List<ContactNewsfeedCategorySubscription> items = new ArrayList<>();
    private List<ContactNewsfeedCategorySubscription> filteredItems = new ArrayList<>();
    private ContactSubscriptionFilter filter = new ContactSubscriptionFilter();

    public ContactSubscriptionAdapter() {
    }

    public MyAlerts getMyAlerts() {
        return myAlerts;
    }

    /**
     * Replaces both lists with the alert's contact categories, dropping any previous filter
     * result.
     */
    public void setMyAlerts(MyAlerts myAlerts) {
        this.myAlerts = myAlerts;
        items.clear();
        filteredItems.clear();
        items.addAll(myAlerts.getContactCategories());
        filteredItems.addAll(myAlerts.getContactCategories());
        notifyDataSetChanged();
    }

    /**
     * Searches group by group and sets the flag only on the first subscription whose id matches,
     * then stops; it does not redraw the list.
     */
    public void subscriptionChanged(int newsfeedCategoryId, boolean isSubscribed) {
        if (items == null){
            return;
        }

        for(ContactNewsfeedCategorySubscription group : items) {
            for(NewsfeedCategorySubscription sub : group.getCategories()) {
                if (sub.getId() == newsfeedCategoryId) {
                    sub.setSubscribed(isSubscribed);
                    return;
                }
            }
        }
    }

    /**
     * Runs on the UI thread because it calls notifyDataSetChanged. It sets every subscription's
     * subscribed flag to enabled, including those hidden by the filter.
     */
    @UiThread
    public void setAllEnabled(boolean enabled) {
        if (items == null){
            return;
        }

        for(ContactNewsfeedCategorySubscription group : items){
            for(NewsfeedCategorySubscription sub : group.getCategories()) {
                sub.setSubscribed(enabled);
            }
        }

        notifyDataSetChanged();

        return;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public ContactNewsfeedCategorySubscription getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays stable only until the displayed list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactSubscriptionListItemView view;
        // Reuses a recycled row when the ListView passes one, so every row must be a
        // ContactSubscriptionListItemView.
        if (convertView != null) {
            view = (ContactSubscriptionListItemView) convertView;
        } else {
            view = ContactSubscriptionListItemView_.build(context);
        }

        view.bind(getItem(position));

        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class ContactSubscriptionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence filterTextCharSequence) {
            String filterText = filterTextCharSequence.toString().toLowerCase().trim();
            FilterResults filterResults = new FilterResults();

            if (StringUtils.isNullOrEmpty(filterText)) {
                filterResults.values = items;
                filterResults.count = items.size();
            }

            List<ContactNewsfeedCategorySubscription> filteredDataNodes = new ArrayList<>();
            for (ContactNewsfeedCategorySubscription cdn : items) {


                boolean subCategoryAdded = false;
                for (NewsfeedCategorySubscription nfcs : cdn.getCategories()) {
                    // A subscription with no name never matches and is hidden.
                    if (nfcs.getName() != null && nfcs.getName().toLowerCase().contains(filterText)){
                        nfcs.setHidden(false);
                        subCategoryAdded = true;
                    } else {
                        nfcs.setHidden(true);
                    }
                }

                //if one of its sub-categories has the text we are looking for, then we need the parent item anyway to display the sub-category
                if (subCategoryAdded || (cdn.getDisplayName() != null && cdn.getDisplayName().toLowerCase().contains(filterText))) {
                    filteredDataNodes.add(cdn);
                }
            }

            filterResults.values = filteredDataNodes;
            filterResults.count = filteredDataNodes.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            if (filterResults.values != null) {
                filteredItems = (ArrayList)filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
