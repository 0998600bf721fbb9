/*
 * Each instance fetches one level of portal items on a background thread, chosen by its type and
 * parentId, and shows them on the UI thread in a generic list. A tap either pushes a new instance
 * one level deeper, with the tapped item's id as its parent, or, at the Organization level, saves
 * the organization, subscribes for it and starts it. setType and setParentId must be called before
 * the fragment is shown, since loadItems reads them once, after the views are bound. The host
 * activity is kept from attach to detach and supplies the progress display and navigation.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.AddOrganizationActivity;
import com.pelnonix.schoolinfocore.adapter.GenericAdapter;
import com.pelnonix.schoolinfocore.adapter.GenericAdapter_;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItemType;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalListItem;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestInterface;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * One level of the portal drill-down: countries, then a country's states, then a state's
 * organizations. Each deeper level is a new instance on AddOrganizationActivity's back stack;
 * choosing an organization saves it, subscribes this device and starts it. The host must be an
 * AddOrganizationActivity.
 */
@EFragment(R.layout.fragment_portal_organization_selector)
public class PortalOrganizationSelectorFragment extends Fragment {
    @ViewById(R.id.portalOrganizationList)
    protected RecyclerView list;

    @Bean
    protected RestService restService;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected SubscriptionService subscriptionService;
    @Bean
    protected StartupService startupService;
    @Bean
    protected Toaster toaster;

    /**
     * Defaults to Country, so an instance built without setType lists the countries and ignores
     * parentId.
     */
    private PortalOrganizationSelectorListItemType type = PortalOrganizationSelectorListItemType.Country;
    /** The country (State level) or state (Organization level) whose children are listed. */
    private int parentId;
    private AddOrganizationActivity activity;
    private GenericAdapter<PortalListItem> adapter;

    public PortalOrganizationSelectorListItemType getType() {
        return type;
    }

    public void setType(PortalOrganizationSelectorListItemType type) {
        this.type = type;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host is any other activity.
        activity = (AddOrganizationActivity) context;
    }

    @AfterViews
    protected void afterViewsPortalOrganizationSelectorFragment() {
        adapter = GenericAdapter_.getInstance_(activity);
        adapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                onItemClick((PortalListItem) model);
            }
        });
        adapter.initAdapter(list);
        // Shown before the request and hidden in showItems, whether the request succeeded or
        // failed.
        activity.showProgress();
        loadItems();
    }

    @Background
    protected void loadItems() {
        // Stays null when the request throws, which showItems treats as failure.
        List<PortalListItem> items = null;
        try {
            RestInterface restInterface = restService.instance();
            if (type == PortalOrganizationSelectorListItemType.Country) {
                items = restInterface.getPortalCountries();
            } else if (type == PortalOrganizationSelectorListItemType.State) {
                items = restInterface.getPortalStates(parentId);
            } else {
                // Any type other than Country and State lists the organizations of the state in
                // parentId.
                items = restInterface.getPortalOrganizations(parentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try so the UI is updated on both success and failure.
        showItems(items);
    }

    @UiThread
    protected void showItems(List<PortalListItem> items) {
        // After onDetach the activity is null, and before afterViews the adapter is; either way
        // the result is dropped.
        if (activity == null || adapter == null) {
            return;
        }
        activity.hideProgress();
        // On failure a toast is shown and the list is set to an empty list rather than left as it
        // was.
        if (items == null) {
            toaster.showToast(activity.getString(R.string.something_went_wrong_try_again));
            items = new ArrayList<>();
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void onItemClick(PortalListItem item) {
        // Organization is the last level, so a tap there ends the drill-down.
        if (type == PortalOrganizationSelectorListItemType.Organization) {
            chooseOrganization(item);
            return;
        }
        PortalOrganizationSelectorFragment fragment = PortalOrganizationSelectorFragment_.builder().build();
        // Country leads to State and State to Organization; the tapped item's id becomes the new
        // level's parentId, e.g. tapping country 5 opens a State level listing the states of 5.
        fragment.setType(type == PortalOrganizationSelectorListItemType.Country
                ? PortalOrganizationSelectorListItemType.State : PortalOrganizationSelectorListItemType.Organization);
        fragment.setParentId(item.getId());
        // Tagged with the new level's string form, an underscore and the parent id, so each level
        // and parent pair gets its own back-stack entry.
        activity.openFragment(fragment, true, fragment.getType() + "_" + item.getId());
    }

    private void chooseOrganization(PortalListItem item) {
        activity.loadingMode();
        // The stored app settings are cleared first; the new organization is then saved,
        // subscribed for and started, in that order.
        organizationManager.clearAppSettings();
        SavedOrganization savedOrganization = new SavedOrganization();
        savedOrganization.setId(item.getId());
        savedOrganization.setName(item.getName());
        preferencesManager.addOrUpdateOrganization(savedOrganization);
        subscriptionService.subscribeForOrganization(item.getId());
        startupService.start(item.getId());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so background results arriving later skip the UI through the null check in
        // showItems.
        activity = null;
    }
}
