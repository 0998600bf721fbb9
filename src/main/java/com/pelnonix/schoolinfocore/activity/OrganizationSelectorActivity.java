/*
 * Shows the saved organizations as a list, opens one on tap, and on a confirmed long press
 * unsubscribes this device from it and then removes it locally. If StarterActivity has not run
 * yet, the activity restarts StarterActivity on a fresh task and never binds its views. Once the
 * views are bound, it themes the toolbar and background, attaches the click listeners and jumps to
 * the add screen when the list is empty. The deletionInProgress flag links the dialog to the
 * removal path: confirming sets it, removeOrganizationDone or removeOrganizationFailed clears it,
 * and while it is set every tap and long press is ignored.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SavedOrganizationAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.context.SiaContextWrapper;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Activity that shows a list of all added organizations and allows the user to select a site to the see contents of.
 */
@EActivity
public class OrganizationSelectorActivity extends ProgressActionBarActivity {
    //region Properties
    @Bean
    protected PreferencesManager preferencesManager;
    @ViewById(R.id.organizationsList)
    protected RecyclerView organizationsList;
    @ViewById(R.id.orgSelectorToolbar)
    protected Toolbar toolbar;
    @Bean
    protected SavedOrganizationAdapter organizationAdapter;
    @ViewById(R.id.organizationSelectorMainContainer)
    protected FrameLayout container;
    @ViewById(R.id.organizationSelectorBackground)
    protected LinearLayout containerBackground;
    @ViewById(R.id.orgSelectorProgress)
    protected LinearLayout progressIndicator;
    @Bean
    protected Toaster toaster;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected RestService restService;
    @Bean
    protected StartupService startupService;
    @Extra
    protected String title;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected AppSettingsService appSettingsService;

    /**
     * Set by the first back press and reset by a delayed task 2000 ms later, so only a second
     * press inside that window reaches the default back handling.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Guards against starting a second removal, or opening an organization, while an unsubscribe
     * request is still in flight.
     */
    private boolean deletionInProgress;
    //endregion

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means the views are never bound, so
        // afterViewsOrganizationSelectorActivity does not run for this instance. The NEW_TASK and
        // CLEAR_TASK flags drop the whole back stack, so the user cannot return to this half-built
        // screen.
        if (!StarterActivity.initialized) {
            finish();

            final Intent i = StarterActivity_.intent(this).get();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            return;
        }
        setContentView(R.layout.activity_organzation_selector);
    }

    @AfterInject
    protected void afterInjectOrganizationSelectorActivity() {
        // In a PORTAL build the REST client is pointed at the deployment's base URL. This runs
        // during injection, before onCreate checks StarterActivity, so it also happens on the
        // redirect path.
        if (this.deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.PORTAL) {
            this.restService.setupInstance(this.deploymentConfiguration.getBaseUrl());
        }
    }

    @AfterViews
    protected void afterViewsOrganizationSelectorActivity() {
        // Called again here after the base class's onCreate call, so the fade pair applies once
        // the views exist too.
        this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        this.setupToolbar();
        this.appThemeService.setAppBackground(this.containerBackground);
        this.appThemeService.setThemeForLoading(this.progressIndicator);

        this.organizationAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(final ISiaCellModel model, final SiaCell cell) {
                // A tap on a row during a removal does nothing, so the user cannot open an
                // organization that may be about to disappear.
                if (OrganizationSelectorActivity.this.deletionInProgress) {
                    return;
                }

                final SavedOrganization org = (SavedOrganization) model;
                // An organization whose settings are already cached opens without a network check.
                // Otherwise it opens only if the network check passes.
                if (OrganizationSelectorActivity.this.appSettingsService.isAppSettingsInCache(org.getId())
                    || OrganizationSelectorActivity.this.networkCheckerService.checkNetworkAndShowToast()) {
                    // Only an organization with an alternate base URL changes the REST client's
                    // URL. For any other organization the client keeps whatever URL was last set,
                    // for example the PORTAL base URL.
                    if (!StringUtils.isNullOrEmpty(org.getAlternateBaseUrl())) {
                        OrganizationSelectorActivity.this.restService.setupInstance(org.getAlternateBaseUrl());
                    }

                    OrganizationSelectorActivity.this.openOrganization(org.getId());
                }
            }
        });

        this.organizationAdapter.setSiaCellLongClickListener(new ISiaCellLongClickListener() {
            @Override
            public boolean onLongClick(ISiaCellModel model, final SiaCell cell) {
                // Returning true consumes the long press even when it is ignored, so no plain
                // click follows it.
                if (OrganizationSelectorActivity.this.deletionInProgress) {
                    return true;
                }

                final SavedOrganization org = (SavedOrganization) model;
                // The id is copied into a final local because the dialog's button listener uses it
                // after this method has returned.
                final int orgId = org.getId();
                final AlertDialog.Builder dialog = new AlertDialog.Builder(OrganizationSelectorActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Are_you_sure))
                    .setMessage(getString(R.string.Delete) + " " + org.getName())
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is raised before the progress broadcast and the background
                            // call, so taps made while the request starts are already ignored.
                            deletionInProgress = true;
                            // The base class registers a receiver whose callbacks are this
                            // activity, so this broadcast ends up showing progressIndicator while
                            // the activity is started.
                            ProgressIntentReceiver.broadcastProgressShowIntent(OrganizationSelectorActivity.this);
                            removeOrganization(orgId);
                        }

                    })
                    .setNegativeButton("No", null);
                dialog.show();
                return true;
            }
        });

        // With zero saved organizations the add screen is opened at once. That screen needs the
        // network, so when offline the user stays here with an empty list.
        this.organizationAdapter.initAdapter(this.organizationsList);
        if (this.preferencesManager.getSavedOrganizations().size() == 0) {
            this.openAddOrganizationActivity();
        }

        // openOrganization hides this container, so it is made visible again each time the views
        // are bound.
        this.container.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from afterViews and again from onCreateOptionsMenu. The title comes from the preference
     * first, then from the string resource named by the deployment configuration, and finally from
     * the default My_Schools string.
     */
    private void setupToolbar() {
        final AppTheme theme = this.organizationManager.getAppTheme();

        this.toolbar.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.toolbar.setBackground(new ColorDrawable(theme.getNavbarColor()));
        } else {
            this.toolbar.setBackgroundDrawable(new ColorDrawable(theme.getNavbarColor()));
        }

        final int color = theme.getNavbarTextColor();

        final Drawable drawable = ContextCompat.getDrawable(OrganizationSelectorActivity.this, R.drawable.slide_menu_icon);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        this.toolbar.setTitleTextColor(color);

        this.toolbar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        if (!StringUtils.isNullOrEmpty(this.preferencesManager.getOrganizationSelectorTitle())) {
            this.toolbar.setTitle(this.preferencesManager.getOrganizationSelectorTitle());
        } else if (!StringUtils.isNullOrEmpty(this.deploymentConfiguration.getMySitesTitleTextResourceName())) {
            this.toolbar.setTitle(Utils.getStringResourceByName(this, this.deploymentConfiguration.getMySitesTitleTextResourceName()));
        } else {
            this.toolbar.setTitle(getString(R.string.My_Schools));
        }

        // The toolbar becomes the support action bar only on the first call. Later calls only
        // reapply colors and the title.
        if (this.getSupportActionBar() == null) this.setSupportActionBar(this.toolbar);

        this.appThemeService.setStatusBarColor(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.organization_selector_actions, menu);
        this.appThemeService.setToolbarMenuIcons(menu);
        // The toolbar is themed again after the menu icons are set, so the title and colors match
        // the menu that was just inflated.
        this.setupToolbar();

        return true;
    }

    /**
     * Opens the organzition with the given id.
     *
     * @param organizationId the ID of the organization to open.
     */
    private void openOrganization(final int organizationId) {
        // Hides the system bar and the list before StartupService takes over loading the chosen
        // organization. Glide's memory cache is cleared so images from the previous session are
        // dropped.
        this.hideStatusBar();
        this.container.setVisibility(View.GONE);

        Glide.get(this).clearMemory();

        this.startupService.start(organizationId);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_add_organization) {
            this.openAddOrganizationActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the AddOrganizationActivity. Also checks if there is an active network connection.
     */
    private void openAddOrganizationActivity() {
        // Adding an organization always needs the network. When the check fails this returns
        // without starting anything.
        if (!this.networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        this.startActivity(AddOrganizationActivity_.intent(OrganizationSelectorActivity.this).get());
    }

    /**
     * Runs off the UI thread. It sends an unsubscribe for this device's token, and the
     * organization is removed locally only on a successful response. A failed response or request
     * shows a message, hides the progress and releases the lock.
     */
    @Background
    protected void removeOrganization(final int organizationId) {
        // The request carries this device's token with subscribe set to false, sent to the
        // subscription call for the chosen organization.
        Subscription subscription = new Subscription();
        subscription.setDeviceId(this.firebaseTokenService.getToken());
        subscription.setSubscribe(false);
        try {
            // The organization is removed locally only when the server reports success. A normal
            // response that is not a success takes the same failure path as an exception.
            if (this.restService.instance().subscribe(organizationId, subscription).isSuccess()) {
                removeOrganizationDone(organizationId);
            } else {
                removeOrganizationFailed();
            }
        } catch (RestException ex) {
            ex.printStackTrace();
            removeOrganizationFailed();
        } catch (final Exception ex) {
            ex.printStackTrace();
            removeOrganizationFailed();
        }
    }

    /**
     * Shows an error message, hides the progress by broadcast and releases the deletion lock so
     * the list accepts taps again.
     */
    private void removeOrganizationFailed() {
        Utils.showMessage(OrganizationSelectorActivity.this, getString(R.string.something_went_wrong_try_again));
        ProgressIntentReceiver.broadcastProgressHideIntent(this);
        deletionInProgress = false;
    }

    @UiThread
    protected void removeOrganizationDone(final int organizationId) {
        // The current organization id and the remembered last organization are both reset to 0
        // before the saved entry is deleted. The adapter refresh then drops the row from the list.
        this.deploymentConfiguration.setOrgId(0);
        this.preferencesManager.removeOrganization(organizationId);
        this.preferencesManager.setLastOrganization(0);
        this.organizationAdapter.refresh();
        ProgressIntentReceiver.broadcastProgressHideIntent(this);
        this.deletionInProgress = false;
    }

    @Override
    public void onBackPressed() {
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            this.toaster.showToast(R.string.press_back_again_to_exit);
            // The Handler is created on the UI thread that handles back presses, so the reset runs
            // there 2000 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Override that clears out focus from the {@link EditText} element that is currently in focus.
     *
     * @param ev The {@link MotionEvent} that was fired.
     * @return whether the event was consumed.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // This check runs before the base class's own version, which is reached through super.
        // That version then sees whatever focus is left after clearFocus here, and
        // disableTouchEventHandling does not stop this part.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final View focusView = this.getCurrentFocus();
            if (focusView instanceof EditText) {
                final Rect outRect = new Rect();
                focusView.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    focusView.clearFocus();
                    Utils.hideKeyboard(this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume broadcasts a hide, so a progress indicator left showing, for example by
        // openOrganization's startup, is cleared when the user comes back.
        ProgressIntentReceiver.broadcastProgressHideIntent(this);
    }

    //region Overrides
    @Override
    protected View getProgressIndicatorView() {
        return this.progressIndicator;
    }

    @Override
    protected void attachBaseContext(final Context base) {
        // attachBaseContext runs before onCreate, so the injected fields are still empty at this
        // point. The preferences instance is therefore fetched directly, so that every resource
        // lookup uses the selected language code.
        final PreferencesManager prefMan = PreferencesManager_.getInstance_(base);
        super.attachBaseContext(SiaContextWrapper.wrap(base, prefMan.getSelectedLanguageGTranCode()));
    }
    //endregion
}
