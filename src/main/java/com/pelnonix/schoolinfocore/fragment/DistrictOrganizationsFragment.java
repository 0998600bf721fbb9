/*
 * Lets the user pick an organization from a district list, first drilling through organization
 * classes. Each class click pushes a new instance filtered by that class id. An organization click
 * saves and subscribes to that organization, then decides on a background thread whether the user
 * must pick a role first. The role dialog is shown on the UI thread and the chosen role is sent on
 * a background thread. A failed update reopens the dialog, while success and every skip path end
 * in StartupService.start. The host must be an AddOrganizationActivity.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.AddOrganizationActivity;
import com.pelnonix.schoolinfocore.adapter.AsyncAdapterListener;
import com.pelnonix.schoolinfocore.adapter.DistrictOrganizationAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.DistrictOrganizationListItem;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppUserProfileModel;
import com.pelnonix.schoolinfocore.model.dto.v2.ConnectedOrganizationModel;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RoleService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_generic_list)
public class DistrictOrganizationsFragment extends Fragment implements AsyncAdapterListener {
    private int classId;
    /**
     * Host set in onAttach. It is used for the title, loading mode, the role dialog and pushing
     * nested instances.
     */
    private AddOrganizationActivity activity;
    /**
     * Kept after its first creation, so a failed role update re-shows the same dialog instead of
     * building a new one.
     */
    private MaterialDialog roleSelectorDialog = null;

    @Bean
    protected DistrictOrganizationAdapter districtOrganizationAdapter;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;
    @Bean
    protected StartupService startupService;
    @Bean
    protected RoleService roleService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected UserProfileService userProfileService;
    @Bean
    protected SubscriptionService subscriptionService;
    @Bean
    protected Toaster toaster;

    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;

    /**
     * For nested content, set the class Id that contains these orgs. It is kept in the arguments
     * too, so a fragment recreated from them shows the same class.
     */
    public void setClassId(int classId) {
        this.classId = classId;
        getArguments().putInt("classId", classId);
    }

    /**
     * classId 0 means no class filter, which gives the top-level list. setClassId must be called
     * before creation, because this runs once during injection; it reads classId back from the
     * arguments.
     */
    @AfterInject
    protected void afterInjectDistrictOrganizationsFragment() {
        classId = getArguments().getInt("classId");
        districtOrganizationAdapter.setListener(this);
        if (classId != 0) {
            districtOrganizationAdapter.setOrganizationClassId(classId);
        }
    }

    @AfterViews
    protected void afterViewsDistrictOrganizationsFragment() {
        // Only a configured resource name replaces the host title; otherwise the title is left
        // unchanged.
        if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getSelectYourSiteTextResourceName())) {
            activity.setTitle(Utils.getStringResourceByName(activity, deploymentConfiguration.getSelectYourSiteTextResourceName()));
        }
        // Pull-to-refresh is switched off and any spinner cleared. The list loads once, through
        // beginLoad below.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
        districtOrganizationAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel clickedItem, SiaCell clickedItemView) {
                DistrictOrganizationListItem districtOrganizationListItem = (DistrictOrganizationListItem) clickedItem;

                if (districtOrganizationListItem.isOrganization()) {
                    // The order is: the host enters loading mode, cached app settings are cleared,
                    // the org is saved and subscribed, and only then does the background role
                    // check run.
                    activity.loadingMode();
                    organizationManager.clearAppSettings();
                    SavedOrganization savedOrganization = new SavedOrganization();
                    savedOrganization.setId(districtOrganizationListItem.getId());
                    savedOrganization.setName(districtOrganizationListItem.getName());
                    savedOrganization.setIconUrl(districtOrganizationListItem.getIconUrl());
                    preferencesManager.addOrUpdateOrganization(savedOrganization);

                    subscriptionService.subscribeForOrganization(savedOrganization.getId());
                    showRoleSelectorDialogIfNeededOrStartMainActivity(districtOrganizationListItem.getId(), districtOrganizationListItem.getName());
                } else {
                    // A non-organization item is a class. The new instance lists that class's
                    // members and is tagged with the class id.
                    DistrictOrganizationsFragment fr = DistrictOrganizationsFragment_.builder().build();
                    fr.setClassId(districtOrganizationListItem.getId());
                    activity.openFragment(fr, true, "OrganizationClass_" + districtOrganizationListItem.getId());
                }
            }
        });
        districtOrganizationAdapter.initAdapter(recyclerView);
        districtOrganizationAdapter.beginLoad();
    }

    @Background
    protected void showRoleSelectorDialogIfNeededOrStartMainActivity(final int orgId, String orgName) {
        if (deploymentConfiguration.getLoginType() != DeploymentConfiguration.LoginType.NONE
                && networkCheckerService.hasNetwork()) {
            UserProfileModel userProfileModel = userProfileService.getUserProfile();

            if (userProfileModel == null) {
                startMainActivity(orgId);
                return;
            }

            AppUserProfileModel appUserProfileModel = userProfileModel.getAppProfile();

            if (appUserProfileModel == null || appUserProfileModel.isForbidChanges()) {
                startMainActivity(orgId);
                return;
            }

            // The role dialog reads its roles from the chosen organization's settings.
            appSettingsService.loadAppSettings(orgId);

            if (userProfileModel.getConnectedOrganizations().size() == 0) {
                showRoleSelectorDialog(orgId);
                return;
            }

            for (ConnectedOrganizationModel connectedOrg : userProfileModel.getConnectedOrganizations()) {
                if (connectedOrg.getOrgId() == organizationManager.getCurrentOrgId()) {
                    startMainActivity(orgId);
                    return;
                }
            }

            showRoleSelectorDialog(orgId);
        } else {
            startMainActivity(orgId);
        }
    }

    @UiThread
    protected void showRoleSelectorDialog(final int orgId) {
        if (roleSelectorDialog == null) {
            roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(activity, new RoleSelectedRunnable() {
                @Override
                public void run() {
                    // The dialog is dismissed before the background update starts. getAppRole
                    // gives the role picked in the dialog.
                    roleSelectorDialog.dismiss();
                    onRoleSelected(getAppRole(), orgId);
                }
            });
        } else {
            if (!roleSelectorDialog.isShowing()) {
                roleSelectorDialog.show();
            }
        }
    }

    @Background
    protected void onRoleSelected(AppRole appRole, int orgId) {
        RoleUpdateResult roleUpdateResult = roleService.updateRole(appRole, orgId);
        if (!roleUpdateResult.isSuccess()) {
            toaster.showToast(roleUpdateResult.getErrorMessage());
            showRoleSelectorDialog(orgId);
        } else {
            startMainActivity(orgId);
        }
    }

    @UiThread
    protected void startMainActivity(int orgId) {
        startupService.start(orgId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other host activity. onAttach runs before
        // creation and view setup, so activity is already set when they use it.
        activity = (AddOrganizationActivity) context;
    }

    @Override
    public void loadingStarted() {
    }

    @Override
    public void loadingFinished(boolean success, List<String> errors) {
    }
}
