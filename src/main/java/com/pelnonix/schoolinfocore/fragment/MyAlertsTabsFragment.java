package com.pelnonix.schoolinfocore.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.MyAlertSettingsLoadedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertsLoadingEnabledChangedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertsStateChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.Toaster;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * My Alerts: two tabs, the newsfeed categories (MyAlertsFragment) and the contact subscriptions
 * (MyContactAlertsFragment). This fragment loads the organization's MyAlerts once and shares it
 * with both tabs; every change made in a tab is saved from here.
 */
@EFragment(R.layout.fragment_my_alerts_tabs)
public class MyAlertsTabsFragment extends ContentFragmentBase {
    @ViewById(R.id.myAlertsTabs)
    protected TabLayout tabs;

    @ViewById(R.id.myAlertsPager)
    protected ViewPager pager;

    @Bean
    protected RestService restService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected Toaster toaster;

    private volatile MyAlerts myAlerts;
    private volatile boolean loading;

    /**
     * The loaded settings, or null until the first load succeeds.
     */
    public MyAlerts getMyAlerts() {
        return myAlerts;
    }

    public boolean isLoading() {
        return loading;
    }

    @AfterViews
    protected void afterViewsMyAlertsTabsFragment() {
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? MyAlertsFragment_.builder().build() : MyContactAlertsFragment_.builder().build();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.my_alerts_newsfeed : R.string.my_alerts_contacts);
            }
        });
        tabs.setupWithViewPager(pager);
        // Loaded again on every view creation, so returning to this screen shows the server state.
        loadMyAlerts();
    }

    /**
     * Posts MyAlertsLoadingEnabledChangedEvent when loading starts and ends, and
     * MyAlertSettingsLoadedEvent once settings are there. A failed load keeps the previous settings.
     */
    @Background(serial = "myAlerts")
    protected void loadMyAlerts() {
        setLoading(true);
        MyAlerts loaded = null;
        try {
            loaded = restService.instance().getMyAlerts(organizationManager.getCurrentOrgId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loaded != null) {
            myAlerts = loaded;
        }
        setLoading(false);
        if (myAlerts != null) {
            Bus.post(new MyAlertSettingsLoadedEvent());
        } else {
            toaster.showToast(R.string.something_went_wrong_try_again);
        }
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        Bus.post(new MyAlertsLoadingEnabledChangedEvent());
    }

    /**
     * Sends the shared settings, as the tabs have changed them, to the server. Serial, so the
     * last change is the last one sent. On success MyAlertsStateChangedEvent is posted; on
     * failure the settings are loaded again so the tabs show what the server holds.
     */
    @Background(serial = "myAlerts")
    public void saveMyAlerts() {
        if (myAlerts == null) {
            return;
        }
        ApiOperationResult result = null;
        try {
            result = restService.instance().updateMyAlerts(organizationManager.getCurrentOrgId(), myAlerts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.isSuccess()) {
            Bus.post(new MyAlertsStateChangedEvent());
        } else {
            toaster.showToast(R.string.something_went_wrong_try_again);
            loadMyAlerts();
        }
    }
}
