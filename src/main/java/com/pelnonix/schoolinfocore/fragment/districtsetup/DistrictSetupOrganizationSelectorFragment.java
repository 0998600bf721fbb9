/*
 * Lets the user pick one or more of the district's organizations from a sticky-header list and, on
 * Go, passes the picks to the setup activity to start the app. The adapter receives the theme
 * after injection, is bound to the RecyclerView and filled with the district's organizations once
 * views exist, and is read back for the selection when Go is tapped.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_district_organization_selector)
public class DistrictSetupOrganizationSelectorFragment extends DistrictSetupFragmentBase {

    @ViewById(R.id.districtOrgList)
    protected RecyclerView orgList;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected DistrictSetupAdapter districtSetupAdapter;

    @ViewById(R.id.districtOrgSelectorGo)
    protected Button goButton;

    @Bean
    protected Toaster toaster;

    @Click(R.id.districtOrgSelectorGo)
    protected void onGoClick() {
        List<PortalAppModel> portalAppModels = districtSetupAdapter.getSelectedOrganizations();
        // An empty selection keeps the user on this screen with a toast instead of starting with
        // no organizations.
        if(portalAppModels.size() > 0) {
            districtSetupActivity.selectOrganizationsAndStart(portalAppModels);
        } else {
            toaster.showToast("Select at least one school");
        }
    }

    @AfterInject
    protected void afterInjectDistrictSetupOrganizationSelectorFragment(){
        // AndroidAnnotations runs this before the views are bound, so the adapter already holds
        // the theme when afterViews loads the organizations into it.
        districtSetupAdapter.setAppTheme(districtSetupActivity.getAppTheme());
    }

    @AfterViews
    protected void afterViewsDistrictSetupOrganizationSelectorFragment(){
        // The adapter itself is given to the sticky layout manager as its header handler;
        // initAdapter receives null for its last two arguments.
        StickyLayoutManager layoutManager = new StickyLayoutManager(districtSetupActivity, districtSetupAdapter);
        districtSetupAdapter.initAdapter(orgList, layoutManager, null, null);
        districtSetupAdapter.loadOrganizations(districtSetupActivity.getDistrictSetupModel().getDistrictModel().getOrganizations());
        goButton.setTextColor(districtSetupActivity.getAppTheme().getNavbarTextColor());
        goButton.setBackgroundColor(districtSetupActivity.getAppTheme().getNavbarColor());
    }
}
