/*
 * Screen where the user picks an organization to add, shown as fragments swapped into one
 * container. It only builds its layout once StarterActivity has run; otherwise it finishes and
 * restarts the app from StarterActivity in a fresh task. Once the views are bound, portal apps
 * style the toolbar right away and show a country-level selector. Other apps first download the
 * district theme on a background thread, store it in the app settings, and then style the toolbar
 * and list the district's organizations. The back button, the menu item colours and the locale of
 * the base context are also adjusted here.
 */
package com.pelnonix.schoolinfocore.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.context.SiaContextWrapper;
import com.pelnonix.schoolinfocore.fragment.DistrictOrganizationsFragment_;
import com.pelnonix.schoolinfocore.fragment.PortalOrganizationSelectorFragment;
import com.pelnonix.schoolinfocore.fragment.PortalOrganizationSelectorFragment_;
import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItemType;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestInterface;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * A subclass of this activity injects the beans, binds the views and runs the annotated methods on
 * the right threads, so launches go through that subclass.
 */
@EActivity
public class AddOrganizationActivity extends ProgressActionBarActivity {

    /**
     * Toolbar themed in setupUI and installed as the support action bar.
     */
    @ViewById(R.id.addOrgToolbar)
    protected Toolbar toolbar;

    /**
     * Bound by its own field name; it serves as the progress indicator and also receives the
     * loading theme.
     */
    @ViewById
    protected LinearLayout addOrganizationActivityProgress;
    /**
     * Holds the organization UI; setupUI shows it and loadingMode hides it.
     */
    @ViewById(R.id.addOrganizationActivityContainer)
    protected LinearLayout container;
    @ViewById(R.id.addOrganizationActivityBackground)
    protected LinearLayout containerBackground;

    /**
     * The injected beans are filled in before onCreate runs, so they can be used from the first
     * lifecycle call onward.
     */
    @Bean
    protected RestService restService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected AppThemeService appThemeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app has not been started through StarterActivity, no layout is set, so the
        // view-bound callback and the rest of this screen never run.
        if (!StarterActivity.initialized) {
            finish();
            Intent intent = StarterActivity_.intent(this).get();
            // CLEAR_TASK with NEW_TASK drops this activity's task, so Back cannot return to the
            // half-initialized screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_add_organization);
        }
    }

    @AfterViews
    public void afterViewsAddOrganizationActivity() {
        appThemeService.setThemeForLoading(addOrganizationActivityProgress);
        // Portal apps can style the toolbar at once; other apps need the district theme downloaded
        // first, because setupUI reads the theme from organizationManager.
        if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.PORTAL) {
            setupUI();
            PortalOrganizationSelectorFragment fragment = PortalOrganizationSelectorFragment_.builder().build();
            fragment.setType(PortalOrganizationSelectorListItemType.Country);
            // Passing false clears any back stack, so the country list becomes the root; the
            // "Countries" tag is not used because nothing is pushed.
            openFragment(fragment, false, "Countries");
        } else
            downloadAppThemeForDistrict();
    }

    /**
     * Runs on the UI thread even when called from the background download. It uses whatever theme
     * organizationManager holds at that moment, so in the district path it must come after the
     * theme is stored.
     */
    @UiThread
    protected void setupUI() {
        AppTheme theme = organizationManager.getAppTheme();
        toolbar.setFocusable(true);
        // setBackground exists only from API 16; older devices use the deprecated setter to get
        // the same coloured background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            toolbar.setBackground(new ColorDrawable(theme.getNavbarColor()));
        else
            //noinspection deprecation
            toolbar.setBackgroundDrawable(new ColorDrawable(theme.getNavbarColor()));

        Drawable drawableBack = ContextCompat.getDrawable(this, R.drawable.slide_menu_icon);
        drawableBack.setColorFilter(theme.getNavbarTextColor(), PorterDuff.Mode.SRC_IN);

        toolbar.setTitleTextColor(theme.getNavbarTextColor());
        // Lets the toolbar's children take focus before the toolbar itself, which matters for
        // keyboard or D-pad navigation.
        toolbar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setSupportActionBar(toolbar);
        appThemeService.setStatusBarColor(this);

        appThemeService.setAppBackground(containerBackground);

        // Hidden again by loadingMode; this call makes the organization UI visible once theming is
        // done.
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Any failure is printed and ignored, and the UI is still set up, using the theme already held
     * by organizationManager.
     */
    @Background
    protected void downloadAppThemeForDistrict() {
        try {
            RestInterface restInterface = restService.instance();
            // A null REST interface skips the download entirely, and the screen falls back to the
            // stored theme.
            if (restInterface != null) {
                // The theme is requested for the site id configured for this deployment.
                AppTheme appTheme = restInterface.getAppThemeForDistrict(deploymentConfiguration.getSiteId());
                if (appTheme != null) {
                    AppSettings settings = organizationManager.getAppSettings();
                    // With no stored settings, a new AppSettings object carries the downloaded
                    // theme; stored settings take it in place of their own.
                    if (settings == null) {
                        settings = new AppSettings();
                    }
                    settings.setAppTheme(appTheme);
                    organizationManager.setAppSettings(settings);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both calls are posted to the UI thread, so this background method can trigger them
        // directly; setupUI is queued before the fragment is opened.
        setupUI();
        openDistrictOrganizationsFragment();
    }

    @UiThread
    protected void openDistrictOrganizationsFragment() {
        openFragment(DistrictOrganizationsFragment_.builder().build(), false, "District_Organizations");
    }

    @Override
    protected View getProgressIndicatorView() {
        return addOrganizationActivityProgress;
    }

    /**
     * Replaces the content of addOrganizationContainer with the given fragment. With allowReturn
     * false, the existing back stack is popped first and the new fragment is not pushed, so Back
     * leaves the screen instead of returning. With true, the fragment is pushed under
     * tagToAddToBackStack.
     */
    public void openFragment(Fragment fragment, boolean allowReturn, String tagToAddToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction;

        if (!allowReturn) {
            // First remove everything in the stack
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
                fragmentManager.popBackStack();
        }

        // Show the new fragment
        transaction = fragmentManager.beginTransaction();
        // The enter and exit animations slide forward, and the pop animations slide back in the
        // opposite direction.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        // The fragment's simple class name becomes its tag. For a fragment built with
        // PortalOrganizationSelectorFragment_.builder(), that is the tag onBackPressed looks up.
        transaction.replace(R.id.addOrganizationContainer, fragment, fragment.getClass().getSimpleName());
        if (allowReturn) {
            transaction.addToBackStack(tagToAddToBackStack);
        }

        // Allows the commit after the activity state has been saved, for example when called from
        // a posted background completion; the transaction may then be lost if the state is
        // restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Without a network connection Back does nothing and only the toast is shown.
        if (!networkCheckerService.checkNetworkAndShowToast())
            return;
        PortalOrganizationSelectorFragment_ portalOrganizationSelectorFragment = (PortalOrganizationSelectorFragment_) getSupportFragmentManager().findFragmentByTag(PortalOrganizationSelectorFragment_.class.getSimpleName());
        // Back is swallowed only when the visible selector is at country level and no
        // organizations are saved, so the user cannot leave with none chosen; at any other level,
        // or with saved organizations, normal Back handling runs.
        if (portalOrganizationSelectorFragment != null && portalOrganizationSelectorFragment.getType() == PortalOrganizationSelectorListItemType.Country && preferencesManager.getSavedOrganizations().size() == 0) {
            // On the country list with no saved organizations the back button is ignored
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // With an empty menu there are no item views to recolour, so no layout listener is
        // registered.
        if (menu.size() == 0)
            return result;
        final int textColor = organizationManager.getAppTheme().getNavbarTextColor();
        final View decorView = getWindow().getDecorView();
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        // Menu item views exist only after layout, so the colouring waits for the next global
        // layout. The listener removes itself after one pass, so each prepare call colours the
        // items once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for (int i = 0; i < menu.size(); i++) {
                    // Action items are looked up in the window by their menu item id. Items that
                    // are not shown, such as overflow entries, return null and are skipped by both
                    // type checks.
                    View view = decorView.findViewById(menu.getItem(i).getItemId());
                    if (view instanceof ActionMenuItemView) {
                        ActionMenuItemView actionMenuItemView = (ActionMenuItemView) view;
                        actionMenuItemView.setTextColor(textColor);
                        actionMenuItemView.setFocusable(true);
                    } else if (view instanceof ImageButton) {
                        view.setFocusable(true);
                    }
                }
                Utils.removeOnGlobalLayoutListener(decorView, this);
            }
        });
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language code chosen in preferences, before any
        // resources are loaded, so the screen uses that locale.
        super.attachBaseContext(SiaContextWrapper.wrap(newBase, PreferencesManager_.getInstance_(newBase).getSelectedLanguageGTranCode()));
    }

    /**
     * Posted to the UI thread; it hides the organization UI and the status bar while something
     * loads.
     */
    @UiThread
    public void loadingMode() {
        container.setVisibility(View.GONE);
        hideStatusBar();
    }

}
