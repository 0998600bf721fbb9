package com.pelnonix.schoolinfocore.fragment;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactSubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.ContactSubscriptionChangedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertSettingsLoadedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertsStateChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.service.Bus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * The contacts tab of My Alerts: each contact with a toggle per category, from the settings that
 * the parent MyAlertsTabsFragment loaded. A toggled row changes the shared settings and posts
 * ContactSubscriptionChangedEvent, on which the settings are saved.
 */
@EFragment(R.layout.fragment_my_contact_alerts)
public class MyContactAlertsFragment extends Fragment {
    @ViewById(R.id.myContactAlertsList)
    protected ListView contactList;

    @Bean
    protected ContactSubscriptionAdapter adapter;

    @AfterViews
    protected void afterViewsMyContactAlertsFragment() {
        contactList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bus.register(this);
        // The settings may have been loaded before this tab was resumed.
        showSubscriptions();
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    @Subscribe
    public void onSubscriptionChanged(ContactSubscriptionChangedEvent event) {
        MyAlertsTabsFragment parent = (MyAlertsTabsFragment) getParentFragment();
        if (parent != null) {
            parent.saveMyAlerts();
        }
    }

    /**
     * Posted from the parent's background thread.
     */
    @Subscribe
    public void onMyAlertSettingsLoaded(MyAlertSettingsLoadedEvent event) {
        showSubscriptions();
    }

    /**
     * The saved settings are the ones shown, so the rows are redrawn from them.
     */
    @Subscribe
    public void onMyAlertsStateChanged(MyAlertsStateChangedEvent event) {
        redraw();
    }

    @UiThread
    protected void showSubscriptions() {
        MyAlertsTabsFragment parent = (MyAlertsTabsFragment) getParentFragment();
        MyAlerts myAlerts = parent == null ? null : parent.getMyAlerts();
        // setMyAlerts needs the contact list; settings without one show no contacts.
        if (myAlerts != null && myAlerts.getContactCategories() != null && contactList != null) {
            adapter.setMyAlerts(myAlerts);
        }
    }

    @UiThread
    protected void redraw() {
        adapter.notifyDataSetChanged();
    }
}
