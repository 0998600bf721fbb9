/*
 * Runs screens inside MainActivity_ for organization 101, launched with its first start marked
 * complete in a tall 360 by 1200 dp window. Each test opens a screen through the drawer callback,
 * waits on conditions with await, and checks the result both in the views and in the data the
 * backend has stored. Shared helpers search the view tree recursively, find child fragments of the
 * shown fragment, and read user and alert records from the backend's JSON. The activity field
 * keeps the first instance, while the controller always yields the current one, which the language
 * test uses to detect recreation.
 */
package com.pelnonix.schoolinfocore.screens;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter;
import com.pelnonix.schoolinfocore.fragment.AboutFragment;
import com.pelnonix.schoolinfocore.fragment.BuyThisListFragment;
import com.pelnonix.schoolinfocore.fragment.HallPassFragment;
import com.pelnonix.schoolinfocore.fragment.MyAlertsFragment;
import com.pelnonix.schoolinfocore.fragment.MyAssignmentsFragment;
import com.pelnonix.schoolinfocore.fragment.MyContactAlertsFragment;
import com.pelnonix.schoolinfocore.fragment.NewsFragment_;
import com.pelnonix.schoolinfocore.fragment.OkaloosaMyGradesFragment;
import com.pelnonix.schoolinfocore.fragment.StudentIdFragment;
import com.pelnonix.schoolinfocore.fragment.TipLineFragment;
import com.pelnonix.schoolinfocore.fragment.WebFragment;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.service.LoginService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.view.ContactSubscriptionItemView;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.pelnonix.schoolinfocore.TestSupport.await;
import static com.pelnonix.schoolinfocore.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Alerts, My Profile, supply lists, language, the title-only screens
 * and the filtered selector, in MainActivity against the backend stand-in (org 101).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MiscScreensTest {

    private Application app;
    /**
     * controller.get() follows a recreation, while the activity field keeps the instance launched
     * in setUp.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = TestSupport.startOrg(101);
        PreferencesManager_.getInstance_(app).setFirstStartCompleted(101, true);
        controller = TestSupport.launchMain(101);
        activity = controller.get();
        // MainActivity stores the server's newsfeed categories in the background at start.
        assertTrue(await(() -> PreferencesManager_.getInstance_(app).getEnabledNewsfeedCategories(101) != null));
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    @Test
    public void myAlertsSaveNewsfeedCategoryAndContactSubscription() {
        open(AppSystemFunction.MyAlerts, "My Alerts");
        MyAlertsFragment alerts = child(MyAlertsFragment.class);
        // Three category rows are expected; the loop keeps the one with id 2.
        assertTrue(await(() -> views(alerts.getView(), NewsfeedCategoryListItem.class).size() == 3));
        NewsfeedCategoryListItem arts = null;
        for (NewsfeedCategoryListItem item : views(alerts.getView(), NewsfeedCategoryListItem.class)) {
            if (item.getNewsfeedCategory().getId() == 2) {
                arts = item;
            }
        }
        // Clicking the Arts switch unsubscribes it, as the stored ids and enabled categories that
        // follow show.
        views(arts, Switch.class).get(0).performClick();

        // Checks the JSON text of the saved id array; with ids 1 to 3, only id 2 can contain "2".
        assertTrue(await(() -> !storedAlerts().get("subscribedCategoryIds").getAsJsonArray().toString().contains("2")));
        assertEquals(Arrays.asList(1, 3), PreferencesManager_.getInstance_(app).getEnabledNewsfeedCategories(101));
        // The items tagged only Arts (1003, 1007) leave the feed; Sports (1002) stays.
        activity.openFragment(NewsFragment_.builder().title("News").build());
        // Waits until the rebuilt feed holds Sports item 1002 before checking that the Arts items
        // are absent.
        assertTrue(await(() -> feed() != null && feed().getNewsItemById(1002) != null));
        assertNull(feed().getNewsItemById(1003));
        assertNull(feed().getNewsItemById(1007));

        open(AppSystemFunction.MyAlerts, "My Alerts");
        ((ViewPager) activity.findViewById(R.id.myAlertsPager)).setCurrentItem(1);
        // The pager's second page holds the contact alerts fragment.
        MyContactAlertsFragment contacts = child(MyContactAlertsFragment.class);
        assertTrue(await(() -> views(contacts.getView(), ContactSubscriptionItemView.class).size() == 3));
        for (ContactSubscriptionItemView item : views(contacts.getView(), ContactSubscriptionItemView.class)) {
            // Clicking category 12's switch subscribes it.
            if (item.getNewsfeedCategory().getId() == 12) {
                views(item, Switch.class).get(0).performClick();
            }
        }
        assertTrue(await(() -> {
            JsonObject stored = storedAlerts();
            // The id, name and subscribed flag are matched together in the stored JSON text, so a
            // subscription to another category cannot satisfy the check.
            return stored.has("contactCategories") && stored.get("contactCategories").toString()
                    .contains("{\"id\":12,\"name\":\"Closures\",\"subscribed\":true");
        }));
    }

    @Test
    public void myProfileChangesPasswordAndLogsOut() {
        // Logs in through the service directly, so My Profile opens with a user without going
        // through the login screen.
        assertTrue(LoginService_.getInstance_(app).login("parent@example.com", "secret1").isSuccess());
        open(AppSystemFunction.MyProfile, "My Profile");
        assertTrue(await(() -> "Pat Parent".equals(text(R.id.myProfileName))));
        activity.findViewById(R.id.myProfileChangePasswordButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // "newpass1" against "newpass2" fails: a toast shows, the dialog stays open and the
        // backend password is still "secret1".
        fill(dialog, "secret1", "newpass1", "newpass2");
        assertTrue(await(() -> "Password does not match the confirm password".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());
        assertEquals("secret1", parentPassword());

        // A matching confirmation closes the dialog, and the backend now holds "newpass1".
        fill(dialog, "secret1", "newpass1", "newpass1");
        assertTrue(await(() -> !dialog.isShowing()));
        assertEquals("newpass1", parentPassword());

        activity.findViewById(R.id.myProfileLogoutButton).performClick();
        // Logging out clears the stored auth data, and the last started activity is the login
        // screen.
        assertTrue(await(() -> PreferencesManager_.getInstance_(app).getAuthData() == null));
        assertEquals(LoginActivity_.class.getName(), TestSupport.lastStarted(activity));
    }

    @Test
    public void supplyListCartOpensRetailersAndBuyIsRecorded() {
        open(AppSystemFunction.SupplyLists, "Supply Lists");
        // Two supply lists are expected, Kindergarten first.
        assertTrue(await(() -> views(activity.findViewById(R.id.supplyListsRecyclerView), SiaCell.class).size() == 2));
        SiaCell kindergarten = views(activity.findViewById(R.id.supplyListsRecyclerView), SiaCell.class).get(0);
        assertEquals("Kindergarten", kindergarten.getCenterTV().getText().toString());
        // The cell's right image acts as the cart button that opens the retailers.
        kindergarten.getRightImageView().performClick();

        // Waits for both the retailer fragment and its two rows, since the rows can arrive after
        // the fragment.
        assertTrue(await(() -> shown(activity) instanceof BuyThisListFragment
                && ((RecyclerView) activity.findViewById(R.id.buyThisListRetailerList)).getChildCount() == 2));
        assertEquals("Select a retailer to order the list Kindergarten", text(R.id.buyThisListHeader));
        RecyclerView retailers = activity.findViewById(R.id.buyThisListRetailerList);
        retailers.getChildAt(0).performClick();

        // The expected page carries retailer 1 and list 1 as query parameters under the backend's
        // base URL.
        String url = TestSupport.backend().baseUrl() + "/pages/page.html?retailer=1&list=1";
        assertTrue(await(() -> shown(activity) instanceof WebFragment
                && url.equals(((WebFragment) shown(activity)).getWebView().getUrl())));
        // The buy is recorded under a "101/1" key, the organization and list ids.
        assertTrue(await(() -> TestSupport.backend().data().getAsJsonObject("counters")
                .getAsJsonObject("supplyListBuys").has("101/1")));
    }

    @Test
    @Config(qualifiers = "+fr")
    public void chosenLanguageIsStoredAndShownByTheNextActivity() {
        // With none stored, the start stores the device's supported language by its two-letter code.
        assertEquals("fr", PreferencesManager_.getInstance_(app).getSelectedLanguageGTranCode());
        // The "+fr" qualifier made French the device language before setUp launched the activity.
        open(AppSystemFunction.Language, "Language");
        activity.findViewById(R.id.languagesChooseButton).performClick();
        ListView list = selectorList(ShadowAlertDialog.getLatestAlertDialog());
        // Position 1 of the unfiltered selector is Spanish, as the stored "es" shows.
        list.performItemClick(null, 1, 1);

        assertEquals("es", PreferencesManager_.getInstance_(app).getSelectedLanguageGTranCode());
        // The language screen recreates the activity; the new one is wrapped in the stored language.
        assertTrue(await(() -> controller.get() != activity));
        assertEquals("es", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The recreated main screen shows its title in Spanish.
        assertTrue(await(() -> TestSupport.texts(controller.get().getWindow().getDecorView()).contains("Inicio")));
    }

    @Test
    public void namedOnlyScreensOpenThroughTheirDrawerRules() {
        // Each screen must be the shown fragment right after opening, with its title on the
        // toolbar.
        assertOpens(AppSystemFunction.About, "About", AboutFragment.class);
        assertOpens(AppSystemFunction.TipLine, "Tip Line", TipLineFragment.class);
        assertOpens(AppSystemFunction.MyAssignments, "My Assignments", MyAssignmentsFragment.class);
        assertOpens(AppSystemFunction.OkaloosaMyGrades, "My Grades", OkaloosaMyGradesFragment.class);
        assertOpens(AppSystemFunction.StudentId, "Student ID", StudentIdFragment.class);
        // Org 101 issues hall passes with a PIN, so no card is needed.
        assertOpens(AppSystemFunction.HallPass, "Hall Pass", HallPassFragment.class);

        // Offline without a cached card, Student ID stays shut.
        assertOpens(AppSystemFunction.About, "About", AboutFragment.class);
        // Opening About just before leaves a refused Student ID with About still shown, which the
        // assertion detects.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see itself offline; the original network is restored
        // afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(AppSystemFunction.StudentId, "Student ID");
        assertTrue(shown(activity) instanceof AboutFragment);
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Without the PIN setting, Hall Pass needs a saved card.
        Gson gson = new Gson();
        // The settings are round-tripped through a JSON tree so that only issueRequiresPin
        // changes.
        JsonObject settings = gson.toJsonTree(OrganizationManager_.getInstance_(app).getAppSettings()).getAsJsonObject();
        settings.getAsJsonObject("hallPassSettings").addProperty("issueRequiresPin", false);
        // Stored back in the organization manager, where the drawer rule reads it.
        OrganizationManager_.getInstance_(app).setAppSettings(gson.fromJson(settings, AppSettings.class));
        open(AppSystemFunction.HallPass, "Hall Pass");
        assertTrue(shown(activity) instanceof AboutFragment);
        // An empty card is enough: a saved card of any kind lets Hall Pass open.
        PreferencesManager_.getInstance_(app).setStudentIdCard(101, new StudentIdCard());
        assertOpens(AppSystemFunction.HallPass, "Hall Pass", HallPassFragment.class);
    }

    @Test
    public void selectorDialogNarrowsAndHandsBackTheChoice() {
        AtomicReference<Object> chosen = new AtomicReference<>();
        // The listener records whatever item sits at the clicked position of the filtered list.
        AlertDialog dialog = FilteredItemSelectorDialogFactory_.getInstance_(activity)
                .getBuilder(LanguageModel.getSupportedLanguages(),
                        (parent, view, position, id) -> chosen.set(parent.getItemAtPosition(position)))
                .show();
        ListView list = selectorList(dialog);
        // All three supported languages are listed before any filtering.
        assertEquals(3, list.getAdapter().getCount());

        // "esp" narrows the list to one entry, so position 0 is now Spanish.
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("esp");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("es", ((LanguageModel) chosen.get()).getCode());
    }

    private void open(AppSystemFunction function, String title) {
        // Calls the drawer callback directly, then pauses 300 ms with an always-false waitFor so
        // the fragment change can run.
        activity.onNavigationDrawerItemSelected(function, null, title, false, 0);
        TestSupport.waitFor(() -> false, 300);
    }

    private void assertOpens(AppSystemFunction function, String title, Class<?> screen) {
        open(function, title);
        // The fragment type is checked at once, while the toolbar title is awaited because it can
        // update later.
        assertTrue(screen.isInstance(shown(activity)));
        assertTrue(await(() -> title.equals(String.valueOf(((Toolbar) activity.findViewById(R.id.appToolbar)).getTitle()))));
    }

    private NewsItemAdapter feed() {
        RecyclerView list = activity.findViewById(R.id.newsListView);
        // Returns null when no news list is in the layout, for example before the feed fragment
        // shows.
        return list == null ? null : (NewsItemAdapter) list.getAdapter();
    }

    /**
     * Polls the shown fragment's child fragments until one of the type has a view; if several
     * match, the last one wins.
     */
    private <T extends Fragment> T child(Class<T> type) {
        AtomicReference<T> found = new AtomicReference<>();
        assertTrue(await(() -> {
            for (Fragment fragment : shown(activity).getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found.set(type.cast(fragment));
                }
            }
            return found.get() != null;
        }));
        return found.get();
    }

    /** The selector's list: the sibling after its filter box. */
    private static ListView selectorList(Dialog dialog) {
        EditText filter = views(dialog.getWindow().getDecorView(), EditText.class).get(0);
        // Relies on the filter box and the list sharing a parent, with the list at index 1.
        return (ListView) ((ViewGroup) filter.getParent()).getChildAt(1);
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private void fill(Dialog dialog, String old, String changed, String confirm) {
        ((EditText) dialog.findViewById(R.id.changePasswordOldPassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.changePasswordNewPassword)).setText(changed);
        ((EditText) dialog.findViewById(R.id.changePasswordConfirmPassword)).setText(confirm);
        dialog.findViewById(R.id.changePasswordChangePasswordButton).performClick();
    }

    /**
     * Scans the backend's users for the account and returns null when none matches.
     */
    private String parentPassword() {
        for (JsonElement user : TestSupport.backend().data().getAsJsonArray("users")) {
            if ("parent@example.com".equals(user.getAsJsonObject().get("userName").getAsString())) {
                return user.getAsJsonObject().get("password").getAsString();
            }
        }
        return null;
    }

    private JsonObject storedAlerts() {
        return TestSupport.backend().data().getAsJsonObject("orgs").getAsJsonObject("101").getAsJsonObject("myAlerts");
    }

    /**
     * Depth-first and including the root itself, so a parent comes before its descendants in the
     * result.
     */
    private static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
