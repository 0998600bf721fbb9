/*
 * Robolectric tests of MainActivity_ for organizations started through TestSupport.startOrg. They
 * cover the drawer's rows, a drawer click opening its fragment and setting the toolbar title, and
 * back from a screen to Home and out of the activity. They also cover sign-out when the stored
 * token is refused and a canceled organization that only shows a dialog. Each test launches its
 * own activity, and the After hook stops the backend after each test.
 */
package com.pelnonix.schoolinfocore.main;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnonix.schoolinfocore.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer lists the organization's menu (My Profile once), a drawer item opens its
 * screen, back leads to Home and exits from there, an expired sign-in returns to the login screen,
 * and a canceled organization shows only its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        // This class does not extend FlowTestBase, so it stops the backend itself.
        TestSupport.stopBackend();
    }

    /**
     * NATIVE graphics mode makes drawing on a Canvas produce real pixels, which the cart icon
     * check below reads back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerBackAndExpiredSignIn() {
        Application app = TestSupport.startOrg(101);
        PreferencesManager preferences = PreferencesManager_.getInstance_(app);
        // Set before launchMain, so these categories are in preferences when the main screen
        // starts.
        preferences.setEnabledNewsfeedCategories(101, Arrays.asList(1, 2, 3));
        MainActivity_ activity = TestSupport.launchMain(101).get();
        assertTrue(shown(activity) instanceof HomeFragment_);

        ListView list = activity.findViewById(R.id.navigationDrawerList);
        ListAdapter adapter = list.getAdapter();
        List<Object> rows = new ArrayList<>();
        List<Integer> profiles = new ArrayList<>();
        int calendars = -1;
        int supplies = -1;
        // One pass over every row records the positions of Calendars and Supply Lists, with the
        // last match kept, and of every My Profile row; rows that are not DrawerItem, such as
        // headers, give a null function.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            rows.add(row);
            AppSystemFunction function = row instanceof DrawerItem ? ((DrawerItem) row).getFunction() : null;
            if (function == AppSystemFunction.Calendars) {
                calendars = i;
            }
            if (function == AppSystemFunction.SupplyLists) {
                supplies = i;
            }
            if (function == AppSystemFunction.MyProfile) {
                profiles.add(i);
            }
        }
        // Header strings are rows too; the Students header must not be clickable, exactly one My
        // Profile row must exist, and Calendars must not be row 0.
        assertTrue(rows.containsAll(Arrays.asList("Lakeside", "Students", "More")));
        assertEquals(1, profiles.size());
        assertFalse(adapter.isEnabled(rows.indexOf("Students")));
        assertTrue(calendars > 0);

        // The Supply Lists row's cart icon shows on the drawer's white background.
        ImageView cartView = adapter.getView(supplies, null, list).findViewById(R.id.drawerItemIcon);
        // The icon is drawn onto a 48 by 48 white bitmap; if all 2304 pixels stay white, the icon
        // would not show on the drawer background.
        Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.WHITE);
        Drawable cart = cartView.getDrawable();
        cart.setBounds(0, 0, 48, 48);
        cart.draw(new Canvas(drawn));
        int[] pixels = new int[48 * 48];
        drawn.getPixels(pixels, 0, 48, 0, 0, 48, 48);
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel != Color.WHITE));

        String name = ((DrawerItem) rows.get(calendars)).getTitle();
        // The row's view is passed with its position as both position and id; the fragment may
        // change later, hence waitFor, whose result the next line checks again.
        list.performItemClick(adapter.getView(calendars, null, list), calendars, calendars);
        TestSupport.waitFor(() -> shown(activity) instanceof CalendarsFragment_, 3000);
        assertTrue(shown(activity) instanceof CalendarsFragment_);
        // The toolbar title must match the clicked drawer item's title.
        assertEquals(name, ((Toolbar) activity.findViewById(R.id.appToolbar)).getTitle().toString());

        // The first back returns from Calendars to Home; the second, on Home, leaves the activity
        // running, and only the third finishes it.
        activity.onBackPressed();
        assertTrue(TestSupport.waitFor(() -> shown(activity) instanceof HomeFragment_, 3000));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The server no longer accepts the stored token: opening My Profile signs out.
        MainActivity_ again = TestSupport.launchMain(101).get();
        // The stored auth is replaced by a token the backend rejects; opening My Profile must then
        // clear the auth data, finish this activity and start LoginActivity_ last.
        preferences.setAuthData(GsonProvider.getGson().fromJson("{\"accessToken\":\"expired\"}", AuthData.class));
        int profile = profiles.get(0);
        // The list is read again from the new activity, while the My Profile position found in the
        // first drawer is reused.
        list = again.findViewById(R.id.navigationDrawerList);
        list.performItemClick(list.getAdapter().getView(profile, null, list), profile, profile);
        assertTrue(TestSupport.waitFor(() -> preferences.getAuthData() == null, 5000));
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity_.class.getName(), TestSupport.lastStarted(again));
    }

    @Test
    public void canceledOrganizationShowsOnlyItsDialog() {
        // Organization 104 shows the ended-service dialog and no fragment; pressing its positive
        // button and idling the looper must finish the activity.
        TestSupport.startOrg(104);
        MainActivity_ activity = TestSupport.launchMain(104).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This organization's service has ended.", shadowOf(dialog).getMessage().toString());
        assertNull(shown(activity));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
