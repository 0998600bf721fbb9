/*
 * Shows the newsfeed categories of the parent MyAlertsTabsFragment's settings as toggles and keeps
 * no settings of its own: every read goes through getParentFragment. While resumed it is on the
 * Bus. The settings-loaded event refills the list and the loading-changed event shows or hides the
 * progress bar, both on the UI thread. A toggle updates the parent's MyAlerts object in place and
 * asks the parent to save it.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.MyAlertSettingsLoadedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertsLoadingEnabledChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * The newsfeed tab of My Alerts: one toggle per newsfeed category of the settings that the parent
 * MyAlertsTabsFragment loaded. A toggle writes the category to the preferences
 * (NewsfeedCategoryListItem does that) and the changed settings are saved on the server.
 */
@EFragment(R.layout.fragment_my_alerts)
public class MyAlertsFragment extends Fragment {
    @ViewById(R.id.myAlertsCategoryList)
    protected ListView categoryList;

    @ViewById(R.id.myAlertsProgress)
    protected ProgressBar progress;

    @Bean
    protected NewsfeedCategorySubscriptionAdapter adapter;

    @AfterViews
    protected void afterViewsMyAlertsFragment() {
        // The listener is set before the adapter is attached, so no toggle can fire without it.
        adapter.setListener(new NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener() {
            @Override
            public void subscriptionChanged(int categoryId, boolean subscribed) {
                onCategoryChanged(categoryId, subscribed);
            }
        });
        categoryList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bus.register(this);
        // The settings may have been loaded before this tab was resumed.
        showLoading();
        showCategories();
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    /**
     * Posted from the parent's background thread.
     */
    @Subscribe
    public void onMyAlertSettingsLoaded(MyAlertSettingsLoadedEvent event) {
        // The view work goes through showCategories, which runs on the UI thread.
        showCategories();
    }

    @Subscribe
    public void onMyAlertsLoadingEnabledChanged(MyAlertsLoadingEnabledChangedEvent event) {
        showLoading();
    }

    @UiThread
    protected void showCategories() {
        MyAlerts myAlerts = getMyAlerts();
        // Nothing is shown until the parent has settings and the views exist. Resuming or the next
        // load event tries again.
        if (myAlerts != null && categoryList != null) {
            adapter.setItems(myAlerts.getCategories());
        }
    }

    @UiThread
    protected void showLoading() {
        MyAlertsTabsFragment parent = getTabsFragment();
        if (progress != null && parent != null) {
            // The bar follows the parent's isLoading flag at the moment of the call.
            progress.setVisibility(parent.isLoading() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps the category's flag and the subscribed id list in step with the toggle, then saves.
     */
    private void onCategoryChanged(int categoryId, boolean subscribed) {
        MyAlerts myAlerts = getMyAlerts();
        if (myAlerts == null) {
            return;
        }
        // Every category with a matching id is updated, not just the first.
        for (NewsfeedCategorySubscription category : myAlerts.getCategories()) {
            if (category.getId() == categoryId) {
                category.setSubscribed(subscribed);
            }
        }
        // A new list is built and set on the settings object, replacing the stored list rather
        // than changing it.
        List<Integer> ids = new ArrayList<>();
        if (myAlerts.getSubscribedCategoryIds() != null) {
            ids.addAll(myAlerts.getSubscribedCategoryIds());
        }
        // Removing before adding keeps a repeated toggle from adding the id twice: with ids [3,
        // 5], turning 5 on gives [3, 5] and turning 5 off gives [3].
        ids.remove(Integer.valueOf(categoryId));
        if (subscribed) {
            ids.add(categoryId);
        }
        myAlerts.setSubscribedCategoryIds(ids);
        // The parent saves after every single toggle.
        getTabsFragment().saveMyAlerts();
    }

    private MyAlertsTabsFragment getTabsFragment() {
        // Null when this fragment has no parent fragment; a parent of another type fails the cast.
        return (MyAlertsTabsFragment) getParentFragment();
    }

    private MyAlerts getMyAlerts() {
        MyAlertsTabsFragment parent = getTabsFragment();
        return parent == null ? null : parent.getMyAlerts();
    }
}
