/*
 * Hosts the app's main screen: a themed toolbar, a navigation drawer and one content container
 * that shows a single fragment at a time. Setup runs in stages. onCreate sends the user back to
 * StarterActivity_ when startup has not run. The AndroidAnnotations @AfterInject step sets the
 * locale, the deployment configuration and the REST base URL. The @AfterViews step themes the
 * views and opens the first screen once the canceled-organization and password dialogs allow it.
 * Drawer choices and Bus events both end in openFragment, which tags each fragment with its class
 * simple name so onBackPressed can look it up again.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.context.SiaContextWrapper;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.event.LanguageSelectionEndedEvent;
import com.pelnonix.schoolinfocore.event.LanguageSelectionStartedEvent;
import com.pelnonix.schoolinfocore.event.LogoutEvent;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.event.OpenSingleAppEvent;
import com.pelnonix.schoolinfocore.event.OpenSingleDocumentEvent;
import com.pelnonix.schoolinfocore.event.OpenSinglePictureEvent;
import com.pelnonix.schoolinfocore.event.PasswordDialogClosedEvent;
import com.pelnonix.schoolinfocore.event.RefreshTokenExpiredEvent;
import com.pelnonix.schoolinfocore.fragment.AboutFragment_;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContentFragmentBase;
import com.pelnonix.schoolinfocore.fragment.DocumentsFragment_;
import com.pelnonix.schoolinfocore.fragment.FormsFragment_;
import com.pelnonix.schoolinfocore.fragment.HallPassFragment_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.InfoPageFragment_;
import com.pelnonix.schoolinfocore.fragment.LanguagesFragment_;
import com.pelnonix.schoolinfocore.fragment.MapFragment;
import com.pelnonix.schoolinfocore.fragment.MapFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAlertsTabsFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAssignmentsFragment_;
import com.pelnonix.schoolinfocore.fragment.MyProfileFragment_;
import com.pelnonix.schoolinfocore.fragment.NavigationDrawerFragment;
import com.pelnonix.schoolinfocore.fragment.NewsFragment_;
import com.pelnonix.schoolinfocore.fragment.NewsItemDetailsFragment_;
import com.pelnonix.schoolinfocore.fragment.OkaloosaMyGradesFragment_;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment_;
import com.pelnonix.schoolinfocore.fragment.QuickLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.SponsorsFragment_;
import com.pelnonix.schoolinfocore.fragment.StudentIdFragment_;
import com.pelnonix.schoolinfocore.fragment.SupplyListsFragment_;
import com.pelnonix.schoolinfocore.fragment.TipLineFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment_;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.CanceledOrgDialogFactory;
import com.pelnonix.schoolinfocore.service.ContentCheckerService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PasswordDialogFactory;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.ReachUrlService;
import com.pelnonix.schoolinfocore.service.ResourceViewerService;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.web.WebService;

import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The navigation drawer reports item choices back through NavigationDrawerCallbacks, handled by
 * onNavigationDrawerItemSelected below.
 */
@EActivity
@WindowFeature(Window.FEATURE_PROGRESS)
public class MainActivity extends ProgressActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment and view fields are bound by AndroidAnnotations once setContentView runs; methods
     * that can be reached earlier check them for null.
     */
    @FragmentById(R.id.navigation_drawer)
    protected NavigationDrawerFragment navigationDrawerFragment;

    @ViewById(R.id.mainActivityBackground)
    protected ImageView mainActivityBackground;

    @ViewById(R.id.mainActivityProgress)
    protected LinearLayout mainActivityProgress;

    @ViewById(R.id.appToolbarContainer)
    protected AppBarLayout toolbarContainer;

    @ViewById(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;

    @ViewById(R.id.appToolbar)
    protected Toolbar appToolbar;

    @ViewById(R.id.container)
    protected FrameLayout container;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected Toaster toaster;
    @Bean
    protected RestService restService;
    @Bean
    protected WebService webService;
    @Bean
    protected FileService fileService;
    @Bean
    protected ContentRepository contentRepository;
    @Bean
    protected PasswordDialogFactory passwordDialogFactory;
    @Bean
    protected CanceledOrgDialogFactory canceledOrgDialogFactory;
    @Bean
    protected ShareDialogFactory shareDialogFactory;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected ResourceViewerService resourceViewerService;
    @Bean
    protected ContentCheckerService contentCheckerService;
    @Bean
    protected SubscriptionService subscriptionService;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected ReachUrlService reachUrlService;

    @Extra
    protected int orgId;
    @Extra
    protected Integer newsId;
    @Extra
    protected Integer specialNotificationId;

    /**
     * Used to store the last screen title.
     */
    private CharSequence title;
    /**
     * Set by the first back press on a visible Home screen with an empty back stack, and cleared
     * by a Handler 2000 ms later. A second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * True between LanguageSelectionStartedEvent and LanguageSelectionEndedEvent; while it is set,
     * onBackPressed ignores the press entirely.
     */
    private boolean languageSelectionInProgress;
    /**
     * Holds the network-unreachable dialog from afterInjectMainActivity so onDestroy can dismiss
     * it; it stays null when that dialog was not needed.
     */
    private Dialog dialog;

    public NavigationDrawerFragment getNavigationDrawerFragment() {
        return navigationDrawerFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When StarterActivity.initialized is false, this instance is finished and replaced by
        // StarterActivity_ in a cleared new task. Returning before setContentView also means the
        // @AfterViews setup never runs for this instance.
        if (!StarterActivity.initialized) {
            finish();
            Intent intent = StarterActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }
        showStatusBar();
        setContentView(R.layout.activity_main);
    }

    @AfterInject
    protected void afterInjectMainActivity() {
        // Order matters here. The language code is stored first, then the deployment configuration
        // is set, and only then is restService given its base URL. checkMyAlertsSettings later
        // relies on restService.instance() being set up.
        setupLocale();
        deploymentConfiguration.setupDeploymentConfiguration(this, false);
        String baseUrl = getBaseUrl(orgId);
        restService.setupInstance(baseUrl);
        // The unreachable dialog appears only on a first start for this org with no network, and
        // it is kept in dialog for onDestroy. Every other case updates subscriptions and checks
        // the subscription status for the current org.
        if (!preferencesManager.isFirstStartCompleted(orgId) && !networkCheckerService.hasNetwork()) {
            dialog = Utils.getNetworkUnreachableDialog(this);
            dialog.show();
        } else {
            subscriptionService.updateAllSubscriptions();
            subscriptionService.checkSubscriptionStatus(organizationManager.getCurrentOrgId());
        }
    }

    @AfterViews
    protected void afterViewsMainActivity() {
        // title starts as the Home string so setupToolbar has a value to show before any fragment
        // calls setTitle.
        title = getString(R.string.Home);
        navigationDrawerFragment.setup(R.id.navigation_drawer, drawerLayout);
        setupToolbar();
        appThemeService.setStatusBarColor(this);
        setupMainBackground();
        appThemeService.setThemeForLoading(mainActivityProgress);
        appThemeService.setAppBackground(container);
        // Keyboard open and close changes are re-posted on Bus as KeyboardVisibilityChangedEvent
        // carrying the isOpen flag.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                Bus.post(new KeyboardVisibilityChangedEvent(isOpen));
            }
        });

        // At most one gate acts here. If the canceled-organization dialog shows, nothing else
        // happens. Otherwise the password dialog may show, and only when neither appears is the
        // first screen opened now. After the password dialog, onPasswordDialogClosed opens it.
        if (!canceledOrgDialogFactory.showDialogIfNeeded(this)) {
            if (!passwordDialogFactory.showDialogIfNeeded(this)) {
                showStarterFragment();
            }
        }
    }

    /**
     * Returns the alternate base URL of the first saved organization whose id matches and whose
     * alternate URL is non-empty. For example, id 7 saved with an empty alternate URL falls
     * through to the deployment's default base URL, as does an id that is not saved at all.
     */
    private String getBaseUrl(int organizationId) {
        for (SavedOrganization savedOrganization : preferencesManager.getSavedOrganizations()) {
            if (savedOrganization.getId() == organizationId) {
                if (!StringUtils.isNullOrEmpty(savedOrganization.getAlternateBaseUrl())) {
                    return savedOrganization.getAlternateBaseUrl();
                }
            }
        }
        return deploymentConfiguration.getBaseUrl();
    }

    /**
     * Runs only while no language code is stored. A device locale whose language LanguageModel
     * supports is saved as that code; any other falls back to "en". An existing choice is never
     * overwritten here.
     */
    private void setupLocale() {
        if (preferencesManager.getSelectedLanguageGTranCode() == null) {
            Locale locale = getResources().getConfiguration().locale;
            if (LanguageModel.isSupported(this, locale.getLanguage())) {
                preferencesManager.setSelectedLanguageGTranCode(locale.getLanguage());
            } else {
                preferencesManager.setSelectedLanguageGTranCode("en");
            }
        }
    }

    @UiThread
    public void showToolbar() {
        // Both toolbar methods run on the UI thread through @UiThread and do nothing when called
        // before views are bound.
        if (toolbarContainer == null) return;
        toolbarContainer.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void hideToolbar() {
        if (toolbarContainer == null) return;
        toolbarContainer.setVisibility(View.GONE);
    }

    /**
     * Supplies mainActivityProgress as the view that ProgressActionBarActivity uses for progress.
     */
    @Override
    protected View getProgressIndicatorView() {
        return mainActivityProgress;
    }

    @Override
    public void onBackPressed() {
        // Back handling goes from the most specific case to the least: a language selection in
        // progress swallows the press, then web history, player fullscreen, the map's locations
        // stack, and finally the activity back stack.
        if (languageSelectionInProgress) {
            return;
        }
        // for webfragment, check if it can go back
        WebFragment_ webFragment = (WebFragment_) getSupportFragmentManager().findFragmentByTag(WebFragment_.class.getSimpleName());
        if (webFragment != null && webFragment.isVisible() && webFragment.getWebView().canGoBack()) {
            webFragment.getWebView().goBack();
            return;
        }

        NewsItemDetailsFragment_ newsItemDetailsFragment = (NewsItemDetailsFragment_) getSupportFragmentManager().findFragmentByTag(NewsItemDetailsFragment_.class.getSimpleName());
        // Only a visible player in fullscreen is affected: the press leaves fullscreen and is
        // consumed. A player that is not fullscreen lets the press fall through to the next
        // checks.
        if (newsItemDetailsFragment != null && newsItemDetailsFragment.isVisible() && (newsItemDetailsFragment.getJwPlayerView() != null
                && newsItemDetailsFragment.getJwPlayerView().getVisibility() == View.VISIBLE)) {
            if (newsItemDetailsFragment.getJwPlayerView().getFullscreen()) {
                newsItemDetailsFragment.getJwPlayerView().setFullscreen(false, false);
                return;
            }
        }
        MapFragment_ mapFragment = (MapFragment_) getSupportFragmentManager().findFragmentByTag(MapFragment_.class.getSimpleName());
        if (mapFragment != null) {
            // On the locations tab the map keeps its own child back stack. With two entries one is
            // popped and the press is consumed; with one entry the press falls through, so the
            // first child entry is never popped here.
            if (MapFragment.TAB_LOCATIONS.equals(mapFragment.getCurrentTabId())) {
                if (mapFragment.getChildFragmentManager().getBackStackEntryCount() > 1) {
                    mapFragment.getChildFragmentManager().popBackStack();
                    return;
                }
            }
        }
        // The progress indicator is hidden by broadcast before the activity-level back handling
        // below.
        ProgressIntentReceiver.broadcastProgressHideIntent(this);
        // An empty back stack means a root screen is showing. On a visible Home screen the
        // double-press rule applies; on any other screen the press returns to Home with the left
        // slide pair, the reverse of forward navigation.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment_.class.getSimpleName());
            if (homeFragment != null && homeFragment.isVisible()) {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                } else {
                    doubleBackToExitPressedOnce = true;
                    toaster.showToast(R.string.press_back_again_to_exit);
                    // Example: a press at 0 s sets the flag and shows the toast. A second press at
                    // 1.5 s calls super.onBackPressed and exits. A second press at 2.5 s finds the
                    // flag already reset by this Runnable, so it only shows the toast again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            } else {
                openFragment(HomeFragment_.builder().title(getString(R.string.Home)).build(), false, null,
                        R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Posted to the UI thread, and skipped when the drawer fragment is not bound.
     */
    @UiThread
    public void enableMenu() {
        if (navigationDrawerFragment != null)
            navigationDrawerFragment.enableDrawer();
    }

    @UiThread
    public void disableMenu() {
        if (navigationDrawerFragment != null)
            navigationDrawerFragment.disableDrawer();
    }

    /**
     * Shorthand for opening a root screen: it clears the back stack and uses the default slide
     * animations.
     */
    public void openFragment(Fragment fragment) {
        openFragment(fragment, false, null);
    }

    public void openFragment(Fragment fragment, boolean addToBackStack, String backStackName) {
        openFragment(fragment, addToBackStack, backStackName, null, null);
    }

    /**
     * A null fragment is ignored. Without addToBackStack, the whole back stack is popped first,
     * because a null name with POP_BACK_STACK_INCLUSIVE pops every entry. The new fragment then
     * becomes the only screen, and a later back press reaches the root rule in onBackPressed.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack, String backStackName, Integer enterAnimation, Integer exitAnimation) {
        if (fragment == null) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!addToBackStack)
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // If either animation is null, the default right-to-left slide is used together with
        // matching pop animations. Integer.MIN_VALUE in either argument skips custom animations.
        // Otherwise the given pair is used without pop animations.
        if (enterAnimation == null || exitAnimation == null) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            // Integer.MIN_VALUE for either animation means no animation
            if (enterAnimation != Integer.MIN_VALUE && exitAnimation != Integer.MIN_VALUE) {
                transaction.setCustomAnimations(enterAnimation, exitAnimation);
            }
        }
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        } else {
            transaction.disallowAddToBackStack();
        }
        // The tag is the class simple name; the back-press special cases depend on it, so changing
        // the tag breaks those lookups.
        transaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());

        // commitAllowingStateLoss lets navigation coming from Bus events or dialogs commit even
        // after the activity state was saved, instead of throwing. Such a transaction is not kept
        // if the activity is later restored from that saved state.
        transaction.commitAllowingStateLoss();
    }

    private void setupToolbar() {
        // Toolbar colors come from the org's app theme. The navbar color becomes the background,
        // and the navbar text color tints the menu icon, the title and the overflow icon.
        AppTheme appTheme = organizationManager.getAppTheme();
        appToolbar.setFocusable(true);
        appToolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        int textColor = appTheme.getNavbarTextColor();
        Drawable navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu_white_24dp);
        navigationIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        appToolbar.setNavigationIcon(navigationIcon);
        appToolbar.setTitleTextColor(textColor);
        // With FOCUS_AFTER_DESCENDANTS the toolbar itself takes focus only when none of its
        // children want it, so key navigation lands on its items first.
        appToolbar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        appToolbar.setTitle(title);
        setSupportActionBar(appToolbar);

        setOptionsMenuIndicatorColor();
    }

    private void setOptionsMenuIndicatorColor() {
        // The overflow icon is wrapped and mutated before tinting, so the tint does not spread to
        // other users of the same drawable. With no overflow icon nothing changes.
        final Drawable overflow = appToolbar.getOverflowIcon();
        if (overflow != null) {
            final Drawable wrapped = DrawableCompat.wrap(overflow);
            DrawableCompat.setTint(wrapped.mutate(), organizationManager.getAppTheme().getNavbarTextColor());
            appToolbar.setOverflowIcon(wrapped);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Menu item views exist only after layout, so recoloring is deferred to a one-shot global
        // layout listener. An empty menu needs no listener and returns straight away.
        boolean shouldProceed = super.onPrepareOptionsMenu(menu);
        if (menu.size() == 0) return shouldProceed;
        final int textColor = organizationManager.getAppTheme().getNavbarTextColor();
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for (int i = 0; i < menu.size(); ++i) {
                    // Each item's view is found in the decor view by its menu item id. Text items
                    // get the navbar text color, and both text items and image buttons become
                    // focusable for key navigation. Items with no matching view are skipped.
                    final View item = decorView.findViewById(menu.getItem(i).getItemId());
                    if (item instanceof ActionMenuItemView) {
                        ActionMenuItemView itemView = ((ActionMenuItemView) item);
                        itemView.setTextColor(textColor);
                        itemView.setFocusable(true);
                    } else if (item instanceof ImageButton) {
                        item.setFocusable(true);
                    }
                }
                // Removing itself keeps the listener from running on every later layout; each
                // onPrepareOptionsMenu call adds a fresh one.
                Utils.removeOnGlobalLayoutListener(decorView, this);
            }
        });

        return shouldProceed;
    }

    /**
     * Stores the title and pushes it to the toolbar on the UI thread. When appToolbar is not yet
     * bound, only the field changes, and the field is what setupToolbar applies.
     */
    @UiThread
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (appToolbar != null) {
            appToolbar.setTitle(title);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys go straight to the superclass while an EditText has focus, so typing M does not
        // toggle the drawer. The same happens when the drawer fragment is missing.
        if (getCurrentFocus() instanceof EditText || navigationDrawerFragment == null) {
            return super.onKeyUp(keyCode, event);
        }

        // Keys that reach the switch count as handled unless marked otherwise. DPAD up and down, M
        // and ENTER return true whether or not the drawer is open. ESC with a closed drawer, and
        // every key not listed, go to super.onKeyUp.
        boolean preventPropagation = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (navigationDrawerFragment.isDrawerOpen()) {
                    navigationDrawerFragment.adjustFocus(true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (navigationDrawerFragment.isDrawerOpen()) {
                    navigationDrawerFragment.adjustFocus(false);
                }
                break;
            case KeyEvent.KEYCODE_M:
                navigationDrawerFragment.toggleDrawer();
                break;
            case KeyEvent.KEYCODE_ENTER:
                if (navigationDrawerFragment.isDrawerOpen()) {
                    navigationDrawerFragment.executeSelected();
                }
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                if (navigationDrawerFragment.isDrawerOpen()) {
                    navigationDrawerFragment.closeDrawer();
                } else {
                    preventPropagation = false;
                }
                break;
            default:
                preventPropagation = false;
                break;
        }
        return preventPropagation || super.onKeyUp(keyCode, event);
    }

    /**
     * The background image is loaded by the theme service. The Runnable passed in calls the
     * fade-in handler directly with a null event, which that handler ignores.
     */
    private void setupMainBackground() {
        appThemeService.setAppBackgroundImage(mainActivityBackground, new Runnable() {
            @Override
            public void run() {
                onFadeInMainBackgroundOpacity(null);
            }
        });
    }

    /**
     * Starts the content check and the background alerts fetch, then opens the first screen. It is
     * called from afterViewsMainActivity or after the password dialog closes.
     */
    public void showStarterFragment() {

        contentCheckerService.checkContents();
        checkMyAlertsSettings();

        // A specialNotificationId of 100 opens the hall pass screen instead of Home. A null id, or
        // any other value, opens Home with newsId, which may itself be null.
        if (specialNotificationId != null && specialNotificationId == 100) {
            openFragment(HallPassFragment_.builder()
                    .title(getString(R.string.hall_pass))
                    .build());
        } else {
            openFragment(HomeFragment_.builder()
                    .title(getString(R.string.Home))
                    .newsId(newsId)
                    .build());
        }
    }

    @Background
    protected void checkMyAlertsSettings() {
        try {
            MyAlerts myAlerts = restService.instance().getMyAlerts(organizationManager.getCurrentOrgId());
            if (myAlerts != null) {
                preferencesManager.setEnabledNewsfeedCategories(organizationManager.getCurrentOrgId(),
                        myAlerts.getSubscribedCategoryIds());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(AppSystemFunction appSystemFunction,
                                               String link,
                                               String name,
                                               boolean isExternal,
                                               int infoPageId) {
        // Each case either builds the fragment and breaks to the shared openFragment call at the
        // end, or handles the choice itself and returns. Cases guarded by checkNetworkAndShowToast
        // return early when offline, before any fragment is built.
        if (navigationDrawerFragment == null) return;
        hideProgress();
        ContentFragmentBase fragment = null;
        switch (appSystemFunction) {
            case Home:
                fragment = HomeFragment_.builder()
                        .title(name).
                        build();
                break;
            case Newsfeed:
                // With the grid menu theme the newsfeed gets its own NewsFragment_; otherwise the
                // Home fragment serves as the newsfeed.
                if (organizationManager.getAppTheme().isUseGridMenu()) {
                    fragment = NewsFragment_.builder()
                            .title(name).
                            build();
                } else {
                    fragment = HomeFragment_.builder()
                            .title(name).
                            build();
                }
                break;
            case Calendars:
                fragment = CalendarsFragment_.builder()
                        .title(name).
                        build();
                break;
            case Contacts:
                fragment = ContactsFragment_.builder()
                        .title(name).
                        build();
                break;
            case Map:
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                fragment = MapFragment_.builder()
                        .title(name).
                        build();
                break;
            case QuickLinks:
                fragment = QuickLinksFragment_.builder()
                        .title(name).
                        build();
                break;
            case AppStoreLinks:
                fragment = AppStoreLinksFragment_.builder()
                        .title(name).
                        build();
                break;
            case Documents:
                fragment = DocumentsFragment_.builder()
                        .title(name).
                        build();
                break;
            case Pictures:
                fragment = PicturesFragment_.builder()
                        .title(name).
                        build();
                break;
            case TipLine:
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                fragment = TipLineFragment_.builder()
                        .title(name).
                        build();
                break;
            case Web:
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                // The link is turned into a reach URL first. External links, or any link when the
                // org opens all links in a browser, need confirmation in a dialog whose two
                // buttons both re-enable drawer items. Other links open in-app, after which the
                // drawer is re-enabled and closed. This case never opens a fragment.
                final String urlToOpen = reachUrlService.createReachUrl(link);
                if (isExternal || organizationManager.getAppSettings().isOpenAllLinksInBrowser()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(R.string.Leave_App);
                    dialog.setMessage(R.string.Opening_External_Browser);
                    dialog.setPositiveButton(R.string.Open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (navigationDrawerFragment != null) {
                                navigationDrawerFragment.setDrawerItemsEnabled(true);
                            }
                            Utils.openUrlInExternalApp(MainActivity.this, urlToOpen);
                        }
                    });
                    dialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (navigationDrawerFragment != null) {
                                navigationDrawerFragment.setDrawerItemsEnabled(true);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    webService.openUrlInApp(urlToOpen, name, true);
                    navigationDrawerFragment.setDrawerItemsEnabled(true);
                    navigationDrawerFragment.closeDrawer();
                }
                return;

            case StudentId:
                // The student ID screen is blocked only when the device is offline and no card is
                // cached for the current org; with a cached card it opens offline as well.
                if (!networkCheckerService.hasNetwork() && preferencesManager.getStudentIdCard(organizationManager.getCurrentOrgId()) == null) {
                    if (navigationDrawerFragment != null) {
                        navigationDrawerFragment.setDrawerItemsEnabled(true);
                    }
                    networkCheckerService.checkNetworkAndShowToast();
                    return;
                }
                fragment = StudentIdFragment_.builder()
                        .title(name).
                        build();
                break;

            case HallPass:
                StudentIdCard studentIdCard = preferencesManager.getStudentIdCard(organizationManager.getCurrentOrgId());
                // When issuing a pass needs no PIN, a registered ID card is required, and without
                // one the user is asked to register. The network is checked only after that.
                boolean issueRequiresPin = organizationManager.getAppSettings().getHallPassSettings().isIssueRequiresPin();
                if (!issueRequiresPin && studentIdCard == null) {
                    toaster.showToast(R.string.must_register_my_id);
                    if (navigationDrawerFragment != null) {
                        navigationDrawerFragment.setDrawerItemsEnabled(true);
                    }
                    return;
                }
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                fragment = HallPassFragment_.builder()
                        .title(name).
                        build();
                break;

            case MyAlerts:
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                fragment = MyAlertsTabsFragment_.builder()
                        .title(name).
                        build();
                break;

            // Resources are opened by the viewer service rather than as a fragment; the drawer is
            // closed and the method returns.
            case OpenResource:
                resourceViewerService.openResource(link,  name);
                if (navigationDrawerFragment != null) {
                    navigationDrawerFragment.closeDrawer();
                }
                return;

            case MyProfile:
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                fragment = MyProfileFragment_.builder()
                        .title(name).
                        build();
                break;

            case About:
                fragment = AboutFragment_.builder()
                        .title(name)
                        .build();
                break;

            case SupplyLists:
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                fragment = SupplyListsFragment_.builder()
                        .title(name)
                        .build();
                break;

            case Forms:
                fragment = FormsFragment_.builder()
                        .title(name)
                        .build();
                break;

            case Language:
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                fragment = LanguagesFragment_.builder()
                        .title(name)
                        .build();
                break;
            case MySites:
                // Starting OrganizationSelectorActivity_ with NEW_TASK and CLEAR_TASK clears the
                // current task, which removes this activity too.
                Intent intent = OrganizationSelectorActivity_.intent(this).title(name).get();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;

            case MyAssignments:
                fragment = MyAssignmentsFragment_.builder().title(name).build();
                break;

            case Sponsors:
                fragment = SponsorsFragment_.builder().title(name).build();
                break;

            case InfoPage:
                fragment = InfoPageFragment_.builder().title(name).infoPageId(infoPageId).build();
                break;

            // Unlike the other network-gated cases, being offline here leaves fragment null and
            // falls through; openFragment then ignores the null fragment.
            case OkaloosaMyGrades:
                if (networkCheckerService.checkNetworkAndShowToast()) {
                    fragment = OkaloosaMyGradesFragment_.builder().title(name).build();
                }
                break;

            // Drawer items are re-enabled before the share dialog opens. The share body includes
            // the org name, the link is the market redirector link, and the subject is empty.
            case ShareApp:
                if (navigationDrawerFragment != null) {
                    navigationDrawerFragment.setDrawerItemsEnabled(true);
                }
                shareDialogFactory.showShareDialogFor(new ShareDialogFactory.ICanBeShared() {
                    @Override
                    public String getShareBody() {
                        return "Check out the " + organizationManager.getAppSettings().getOrganizationName() + " app!";
                    }

                    @Override
                    public String getShareSubject() {
                        return "";
                    }

                    @Override
                    public String getShareLink() {
                        return organizationManager.getAppSettings().getExternalLinks().getMarketRedirectorLink();
                    }

                    @Override
                    public int getShareDialogTitleId() {
                        return R.string.Share_our_app;
                    }
                });
                return;
        }
        // Home opens with the backward slide pair. Every other fragment uses the default forward
        // slide and also clears the back stack. An enum value with no case leaves fragment null,
        // so nothing opens.
        if (fragment instanceof HomeFragment) {
            openFragment(fragment, false, null, R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            openFragment(fragment);
        }
    }

    /**
     * Document, app and picture events are handled on the main thread by passing each payload to
     * the matching helper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSingleDocumentEvent(OpenSingleDocumentEvent event) {
        fileService.downloadAndOpenSiaFile(event.getDocument().getFile());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSingleAppEvent(OpenSingleAppEvent event) {
        AppStoreLinksFragment.openApp(this, event.getAppStoreLink(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSinglePictureEvent(OpenSinglePictureEvent event) {
        PicturesFragment.openPicture(this, event.getPicture());
    }

    /**
     * With no thread mode given, EventBus calls these two handlers on the posting thread. They
     * only flip the flag that onBackPressed reads.
     */
    @Subscribe
    public void onLanguageSelectionStarted(LanguageSelectionStartedEvent event) {
        languageSelectionInProgress = true;
    }

    @Subscribe
    public void onLanguageSelectionEnded(LanguageSelectionEndedEvent event) {
        languageSelectionInProgress = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenFragment(OpenFragmentEvent event) {
        // The fragment's toString() serves as the back-stack name. The progress indicator is
        // hidden after the transaction has been queued.
        openFragment(event.getFragment(), event.isWithBackStack(), event.getFragment().toString());
        ProgressIntentReceiver.broadcastProgressHideIntent(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFadeOutMainBackgroundOpacity(FadeOutMainBackgroundOpacityEvent event) {
        // Both fade handlers ignore their event argument, which is why setupMainBackground can
        // pass null, and they skip when the background view is not bound.
        if (mainActivityBackground != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.background_fade_out);
            mainActivityBackground.startAnimation(anim);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFadeInMainBackgroundOpacity(FadeInMainBackgroundOpacityEvent event) {
        if (mainActivityBackground != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.background_fade_in);
            mainActivityBackground.startAnimation(anim);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordDialogClosed(PasswordDialogClosedEvent event) {
        showStarterFragment();
    }

    /**
     * Per-org data is cleared first using the current org id. Then come auth and login state and
     * the home grid page. The org's first-start flag is reset, so the first-start check in
     * afterInjectMainActivity applies again. Last, the content cache is emptied and Google
     * sign-out runs before this activity is replaced by LoginActivity_.
     */
    private void logoutAndShowLogin() {
        preferencesManager.clearStudentIdCard(organizationManager.getCurrentOrgId());
        preferencesManager.setCurrentHomeGridPage(0);
        preferencesManager.clearAuthData();
        preferencesManager.setLoginInfo(false, false);
        preferencesManager.setFirstStartCompleted(organizationManager.getCurrentOrgId(), false);
        contentRepository.deleteAllContentCache();
        googleSignOut();
        finish();
        Intent intent = LoginActivity_.intent(MainActivity.this).get();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void googleSignOut() {
        AuthOptions authOptions = organizationManager.getAppSettings().getAuthOptions();
        // Sign-out is attempted only when the org's auth options exist and have Google enabled.
        // The client is built with default sign-in options that request an ID token for the web
        // client id and the email.
        if (authOptions == null || !authOptions.isGoogleEnabled()) {
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_web_client_id))
                .requestEmail()
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        // An exception thrown by the signOut call is printed and ignored, so logout continues to
        // the login screen.
        try {
            googleSignInClient.signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An expired refresh token and an explicit logout both end in the same full reset through
     * logoutAndShowLogin.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTokenExpiredEvent(RefreshTokenExpiredEvent event) {
        logoutAndShowLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        logoutAndShowLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is tied to onResume and undone in onPause, so the @Subscribe handlers here
        // are registered only while the activity is resumed.
        Bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the network dialog from afterInjectMainActivity so it does not outlive the
        // activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Runs before onCreate and so before bean injection, which is why the preferences come from
     * PreferencesManager_.getInstance_ directly. The stored language code may still be null on a
     * first run, because setupLocale stores it only later.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SiaContextWrapper.wrap(newBase, PreferencesManager_
                .getInstance_(newBase).getSelectedLanguageGTranCode()));
    }
}
