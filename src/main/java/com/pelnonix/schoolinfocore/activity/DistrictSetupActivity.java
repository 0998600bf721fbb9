/*
 * Runs the district setup screen. After the views bind, the JSON extra is parsed into a
 * DistrictSetupModel. The district's theme is then fetched on a background thread, and setupUI
 * applies it on the UI thread and shows the main setup fragment. AppThemeService holds this theme
 * as an override while the activity is resumed. selectOrganizationsAndStart saves the chosen
 * portal apps and hands one site id to StartupService. The order matters: districtSetupModel must
 * be parsed before fetchAppTheme reads the district id from it.
 */
package com.pelnonix.schoolinfocore.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.context.SiaContextWrapper;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupMainFragment_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DistrictSetupActivity extends ProgressActionBarActivity {


    @ViewById(R.id.districtSetupMainContainer)
    protected LinearLayout mainContainer;

    @ViewById(R.id.districtSetupProgress)
    protected LinearLayout progress;

    @ViewById(R.id.districtSetupToolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.districtSetupFragmentContainer)
    protected FrameLayout fragmentContainer;

    @Bean
    protected RestService restService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected StartupService startupService;

    @Extra
    protected String districtSetupModelJson;

    private AppTheme appTheme;
    private DistrictSetupModel districtSetupModel;

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public DistrictSetupModel getDistrictSetupModel() {
        return districtSetupModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView means no views are bound and afterViews never runs, so
        // nothing is parsed or fetched. The starter is relaunched as a fresh task that clears this
        // one.
        if (!StarterActivity.initialized) {
            finish();
            Intent startActivityIntent = StarterActivity_.intent(this).get();
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startActivityIntent);
            return;
        }

        setContentView(R.layout.activity_district_setup);
    }

    @AfterViews
    protected void afterViewsDistrictSetupActivity() {

        // This must run before fetchAppTheme, which reads the district id from the parsed model.
        districtSetupModel = GsonProvider.getGson().fromJson(districtSetupModelJson, DistrictSetupModel.class);
        fetchAppTheme();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled during district setup
        return;
    }

    @Override
    protected View getProgressIndicatorView() {
        return progress;
    }


    //region Theme

    @Background
    protected void fetchAppTheme() {
        try {
            // Runs off the main thread. If the request or parsing throws, the stack trace is
            // printed and setupUI runs with the default theme.
            appTheme = restService.instance().getAppThemeForDistrict(districtSetupModel.getDistrictModel().getId());
            // setupUI only queues work on the UI thread and returns at once, so this background
            // task ends right after the fetch.
            setupUI();
        } catch (Exception e) {
            e.printStackTrace();
            appTheme = new AppTheme();
            setupUI();
        }
    }

    @UiThread
    protected void setupUI() {
        // The override is set here and again in onResume, and cleared in onPause.
        appThemeService.setOverrideAppTheme(appTheme);
        appThemeService.setThemeForLoading(progress);
        appThemeService.setStatusBarColor(this);


        toolbar.setFocusable(true);
        // The toolbar's background and title colours both come from the fetched theme, or from a
        // new AppTheme's values if the fetch failed.
        toolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        toolbar.setTitleTextColor(appTheme.getNavbarTextColor());
        toolbar.setTitle(districtSetupModel.getDistrictModel().getName());
        setSupportActionBar(toolbar);

        showMainFragment();
        // The fragment area uses the navbar colour lightened with a factor of 0.15, so it matches
        // the toolbar without being identical.
        fragmentContainer.setBackgroundColor(DisplayUtils.lightenColor(appTheme.getNavbarColor(), 0.15f));


        // The container is revealed only after the theme and the first fragment are in place.
        // selectOrganizationsAndStart hides it again.
        mainContainer.setVisibility(View.VISIBLE);
    }

    //endregion

    //region Navigation


    private void showMainFragment() {
        openFragment(DistrictSetupMainFragment_.builder().build());
    }

    public void openFragment(Fragment fragment) {
        if (fragment == null)
            return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping every back-stack entry, together with disallowAddToBackStack below, means each
        // opened fragment simply replaces the last one with nothing to return to. This fits the
        // disabled back button.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.disallowAddToBackStack();
        // The tag is the fragment's simple class name, so the main fragment is tagged
        // "DistrictSetupMainFragment_".
        fragmentTransaction.replace(R.id.districtSetupFragmentContainer, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    //endregion

    //region Preference handling


    public void selectOrganizationsAndStart(List<PortalAppModel> selectedPortalApps) {


        // Integer.MIN_VALUE serves as the "no primary site seen" marker. If several apps are
        // primary, the last one in the list wins.
        int siteIdToStart = Integer.MIN_VALUE;

        for (PortalAppModel app : selectedPortalApps) {
            SavedOrganization savedOrganization = new SavedOrganization();
            savedOrganization.setId(app.getId());
            savedOrganization.setName(app.getName());
            savedOrganization.setIconUrl(app.getLogoId());

            // Every selected app is saved as an organization and has alerts enabled, whether or
            // not it is primary.
            preferencesManager.addOrUpdateOrganization(savedOrganization);
            preferencesManager.setMyAlertEnabled(app.getId(), true);

            if (app.isPrimarySite()) {
                siteIdToStart = app.getId();
            }
        }

        // Without a primary site, the first app is used instead. For example, ids [5, 9] with 9
        // primary start site 9, while [5, 9] with neither primary start site 5. The list must not
        // be empty, or get(0) throws.
        if (siteIdToStart == Integer.MIN_VALUE) {
            siteIdToStart = selectedPortalApps.get(0).getId();
        }

        // The status bar and the setup UI are hidden while StartupService takes over with the
        // chosen site.
        hideStatusBar();
        mainContainer.setVisibility(View.GONE);
        startupService.start(siteIdToStart);
    }

    //endregion


    @Override
    protected void onPause() {
        super.onPause();

        // The district theme is held in AppThemeService only while this activity is in the
        // foreground. onResume restores it, but only once appTheme has been fetched.
        if (appThemeService != null)
            appThemeService.setOverrideAppTheme(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (appThemeService != null && appTheme != null)
            appThemeService.setOverrideAppTheme(appTheme);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, when the injected preferencesManager field is
        // not yet set. That is why the instance is fetched directly from the new base context to
        // get the language code.
        super.attachBaseContext(SiaContextWrapper.wrap(newBase, PreferencesManager_.getInstance_(newBase).getSelectedLanguageGTranCode()));
    }
}
