package com.pelnonix.schoolinfocore.content;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.adapter.CalendarAdapter;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment_;
import com.pelnonix.schoolinfocore.fragment.DocumentsFragment_;
import com.pelnonix.schoolinfocore.fragment.EventsFragment_;
import com.pelnonix.schoolinfocore.fragment.FormsFragment_;
import com.pelnonix.schoolinfocore.fragment.InfoPageFragment_;
import com.pelnonix.schoolinfocore.fragment.MapFragment;
import com.pelnonix.schoolinfocore.fragment.MapFragment_;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment_;
import com.pelnonix.schoolinfocore.fragment.QuickLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.SponsorsFragment_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static com.pelnonix.schoolinfocore.TestSupport.await;
import static com.pelnonix.schoolinfocore.TestSupport.shown;
import static com.pelnonix.schoolinfocore.TestSupport.texts;
import static com.pelnonix.schoolinfocore.content.ContentTestSupport.list;
import static com.pelnonix.schoolinfocore.content.ContentTestSupport.rows;
import static com.pelnonix.schoolinfocore.content.ContentTestSupport.tap;
import static com.pelnonix.schoolinfocore.content.ContentTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every content screen lists organization 101's content from the backend stand-in; the
 * filter narrows a list and shows the empty message when nothing matches; calendars nest and the
 * all-events calendar merges all events; a location folder opens on the Map screen's child stack
 * and back returns; a document tap downloads the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    /**
     * Set in contentScreens before the first call to open; open reads it.
     */
    private MainActivity_ activity;

    /**
     * await's result is not checked here: on timeout, the lookup runs on whatever view the
     * fragment has, which can be null.
     */
    private RecyclerView open(Fragment fragment) {
        activity.openFragment(fragment);
        await(() -> shown(activity) == fragment && fragment.getView() != null);
        return list(fragment.getView());
    }

    @Test
    public void contentScreens() {
        TestSupport.startOrg(101);
        activity = TestSupport.launchMain(101).get();

        // calendars: all-events first; a folder nests; the all-events calendar merges every event
        RecyclerView calendars = open(CalendarsFragment_.builder().title("Calendars").build());
        // waitRows returns the rows actually shown, so on a timeout the failure message shows the
        // real rows.
        assertEquals(Arrays.asList("All Events", "District Calendars", "School Calendar"),
                waitRows(calendars, Arrays.asList("All Events", "District Calendars", "School Calendar")));
        // The tap clicks the row and then runs the looper for 300 ms; the nested list is read from
        // whatever screen is now shown.
        tap(calendars, "District Calendars");
        RecyclerView nested = list(shown(activity).getView());
        assertEquals(Arrays.asList("Arts", "Sports"), waitRows(nested, Arrays.asList("Arts", "Sports")));
        // A refresh that finds new content online keeps the nested list on its parent's children.
        TestSupport.backend().data().getAsJsonObject("orgs").getAsJsonObject("101").getAsJsonObject("content")
                .getAsJsonArray("CALENDARS").get(0).getAsJsonObject().getAsJsonArray("children").get(1)
                .getAsJsonObject().addProperty("name", "Fine Arts");
        ((CalendarAdapter) nested.getAdapter()).checkForNewContent();
        assertEquals(Arrays.asList("Fine Arts", "Sports"), waitRows(nested, Arrays.asList("Fine Arts", "Sports")));
        // Back restores the calendars screen, and the wait covers its view being created again.
        activity.onBackPressed();
        await(() -> shown(activity) instanceof CalendarsFragment_ && shown(activity).getView() != null);
        tap(list(shown(activity).getView()), "All Events");
        // The events screen is already shown after the tap's 300 ms, with no extra wait.
        assertTrue(shown(activity) instanceof EventsFragment_);
        RecyclerView events = list(shown(activity).getView());
        // The check is repeated on the next line so that a timeout fails with the count. Five
        // events are merged; only three titles are checked, and containsAll ignores their order.
        await(() -> rows(events).size() == 5);
        assertEquals(5, rows(events).size());
        assertTrue(rows(events).containsAll(Arrays.asList("Football vs. Oak Ridge", "Swim Meet", "Fall Concert")));

        // contacts: filter narrows, no match shows the empty message, a contact opens its details
        RecyclerView contacts = open(ContactsFragment_.builder().title("Contacts").build());
        waitRows(contacts, Arrays.asList("Athletics", "Front Office", "Teachers"));
        EditText filter = shown(activity).getView().findViewById(R.id.genericListFilter);
        // A lowercase "front" must match "Front Office", so the filter has to ignore case.
        filter.setText("front");
        assertEquals(Collections.singletonList("Front Office"), waitRows(contacts, Collections.singletonList("Front Office")));
        filter.setText("zzz");
        // Read from resources so the test follows the string. When nothing matches, the message is
        // the list's only row.
        String empty = activity.getString(R.string.no_items);
        assertEquals(Collections.singletonList(empty), waitRows(contacts, Collections.singletonList(empty)));
        // Clearing the filter must bring all three rows back, because tap throws AssertionError if
        // "Front Office" is not laid out.
        filter.setText("");
        waitRows(contacts, Arrays.asList("Athletics", "Front Office", "Teachers"));
        tap(contacts, "Front Office");
        assertTrue(shown(activity) instanceof ContactDetailsFragment_);
        assertTrue(await(() -> texts(shown(activity).getView()).contains("555-0100")));

        // documents: a folder opens its children; a file tap downloads the stand-in's file
        RecyclerView documents = open(DocumentsFragment_.builder().title("Documents").build());
        waitRows(documents, Arrays.asList("Campus Map", "Handbooks"));
        tap(documents, "Handbooks");
        assertEquals(Collections.singletonList("Student Handbook"),
                waitRows(list(shown(activity).getView()), Collections.singletonList("Student Handbook")));
        activity.onBackPressed();
        await(() -> shown(activity) instanceof DocumentsFragment_ && shown(activity).getView() != null);
        tap(list(shown(activity).getView()), "Campus Map");
        // The download lands under the cache directory at files/campus-map.png; the wait polls
        // until it exists.
        File downloaded = new File(activity.getCacheDir(), "files/campus-map.png");
        assertTrue(await(downloaded::exists));

        // the other lists
        assertEquals(Arrays.asList("Field Trip Permission", "Volunteer Sign-up"),
                waitRows(open(FormsFragment_.builder().title("Forms").build()), Arrays.asList("Field Trip Permission", "Volunteer Sign-up")));
        // Each list is opened and checked in one step, comparing its exact rows in order.
        assertEquals(Arrays.asList("Bus Routes", "Lunch Menu"),
                waitRows(open(QuickLinksFragment_.builder().title("Quick Links").build()), Arrays.asList("Bus Routes", "Lunch Menu")));
        assertEquals(Arrays.asList("Coming Soon", "Learning Apps"),
                waitRows(open(AppStoreLinksFragment_.builder().title("Apps").build()), Arrays.asList("Coming Soon", "Learning Apps")));
        RecyclerView pictures = open(PicturesFragment_.builder().title("Pictures").build());
        assertEquals(Arrays.asList("Science Fair", "Spring Concert"), waitRows(pictures, Arrays.asList("Science Fair", "Spring Concert")));
        tap(pictures, "Science Fair");
        // Takes the most recently shown dialog, which is the one the picture tap opened.
        Dialog picture = ShadowDialog.getLatestDialog();
        assertTrue(texts(picture.getWindow().getDecorView()).contains("Projects on display"));
        // Dismissed so that it does not stay over the screens that follow.
        picture.dismiss();

        Fragment sponsors = SponsorsFragment_.builder().title("Sponsors").build();
        // The stand-in answers nothing while its data is held, so the banner's sponsor is not
        // loaded yet when it is tapped; the tap does nothing.
        synchronized (TestSupport.backend().data()) {
            activity.openFragment(sponsors);
            await(() -> sponsors.getView() != null);
            // The click comes before any sponsor has arrived; the check below shows it did not
            // navigate away.
            sponsors.getView().findViewById(R.id.randomSponsorBannerImage).performClick();
            assertTrue(shown(activity) == sponsors);
        }
        // The sponsors list has its own id, sponsorsList, rather than the generic list's.
        RecyclerView sponsorList = sponsors.getView().findViewById(R.id.sponsorsList);
        // The expected order is not alphabetical, and waitRows needs this exact order.
        assertEquals(Arrays.asList("Lakeside Hardware", "Lakeside Bakery", "Supply Lists"),
                waitRows(sponsorList, Arrays.asList("Lakeside Hardware", "Lakeside Bakery", "Supply Lists")));

        Fragment infoPage = InfoPageFragment_.builder().title("About").infoPageId(9001).build();
        activity.openFragment(infoPage);
        // Waits until the WebView shadow records a loadDataWithBaseURL call, then checks the
        // loaded HTML for the page text.
        await(() -> infoPage.getView() != null
                && shadowOf((WebView) infoPage.getView().findViewById(R.id.infoPageWebView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) infoPage.getView().findViewById(R.id.infoPageWebView))
                .getLastLoadDataWithBaseURL().data.contains("Four schools"));

        // map: markers for every location; a Locations folder opens on the child stack, back returns
        MapFragment map = MapFragment_.builder().title("Map").build();
        activity.openFragment(map);
        // Location names show up as texts in the map's view; one is awaited, then the other two
        // are checked.
        await(() -> map.getView() != null && texts(map.getView()).contains("Oak Elementary"));
        assertTrue(texts(map.getView()).containsAll(Arrays.asList("Lakeside High School", "Maple Elementary")));
        // The Locations tab shows its list in the child container locationsContainer.
        map.selectTab(MapFragment.TAB_LOCATIONS);
        await(() -> map.getChildFragmentManager().findFragmentById(R.id.locationsContainer).getView() != null);
        RecyclerView locations = list(map.getChildFragmentManager().findFragmentById(R.id.locationsContainer).getView());
        waitRows(locations, Arrays.asList("Elementary Schools", "Lakeside High School"));
        tap(locations, "Elementary Schools");
        map.getChildFragmentManager().executePendingTransactions();
        // Opening the folder must put a second entry on the map's child back stack.
        assertEquals(2, map.getChildFragmentManager().getBackStackEntryCount());
        RecyclerView folder = list(map.getChildFragmentManager().findFragmentById(R.id.locationsContainer).getView());
        assertEquals(Arrays.asList("Maple Elementary", "Oak Elementary"), waitRows(folder, Arrays.asList("Maple Elementary", "Oak Elementary")));
        // Back pops the child stack first: the count returns to 1 and the Map screen stays shown.
        activity.onBackPressed();
        map.getChildFragmentManager().executePendingTransactions();
        assertEquals(1, map.getChildFragmentManager().getBackStackEntryCount());
        assertTrue(shown(activity) == map);
    }
}
