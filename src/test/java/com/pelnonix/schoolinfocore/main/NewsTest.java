package com.pelnonix.schoolinfocore.main;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter;
import com.pelnonix.schoolinfocore.fragment.NewsItemDetailsFragment_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnonix.schoolinfocore.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's feed shows the stand-in's news of the enabled categories, scrolling to the end
 * appends page 2, and a tap opens the item's details with its video in the player view; with no
 * category subscribed, the items without categories still show.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    @Test
    public void feedPagingAndDetails() {
        // Sports (1) and Academics (3) on, Arts (2) off, on the stand-in as on the device.
        Application app = TestSupport.startOrg(101);
        PreferencesManager_.getInstance_(app).setEnabledNewsfeedCategories(101, Arrays.asList(1, 3));
        JsonArray subscribed = new JsonArray();
        subscribed.add(1);
        subscribed.add(3);
        TestSupport.backend().data().getAsJsonObject("orgs").getAsJsonObject("101")
                .getAsJsonObject("myAlerts").add("subscribedCategoryIds", subscribed);
        MainActivity_ activity = TestSupport.launchMain(101).get();
        RecyclerView list = activity.findViewById(R.id.newsListView);
        NewsItemAdapter adapter = (NewsItemAdapter) list.getAdapter();
        assertTrue(TestSupport.waitFor(() -> adapter.getItemCount() > 1, 5000));

        List<Integer> ids = shownIds(adapter);
        // Page 1 holds 1001-1010: 1003 and 1007 are Arts, 1008 has expired.
        assertEquals(Arrays.asList(1001, 1002, 1004, 1005, 1006, 1009, 1010), ids);

        list.scrollBy(0, 100000);
        assertTrue(TestSupport.waitFor(() -> adapter.getItemCount() > 7, 5000));
        assertTrue(shownIds(adapter).containsAll(Arrays.asList(1011, 1013, 1014)));

        list.scrollToPosition(3);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(3) != null, 2000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(TestSupport.waitFor(() -> shown(activity) instanceof NewsItemDetailsFragment_, 3000));
        NewsItemDetailsFragment_ details = (NewsItemDetailsFragment_) shown(activity);
        assertEquals("Welcome Video", ((TextView) details.getView().findViewById(R.id.newsDetailsTitle)).getText().toString());
        assertEquals(0, details.getJwPlayerView().getVisibility());
        assertEquals("https://videos.example.com/welcome.mp4", details.getJwPlayerView().getFile());

        // Back returns to the feed (the details sit on the back stack).
        activity.onBackPressed();
        assertTrue(TestSupport.waitFor(() -> !(shown(activity) instanceof NewsItemDetailsFragment_), 3000));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void feedShowsUncategorizedNewsWhenNoCategoriesAreSubscribed() {
        // The server's alert settings name no subscribed categories, so none are stored.
        TestSupport.startOrg(101);
        TestSupport.backend().data().getAsJsonObject("orgs").getAsJsonObject("101").add("myAlerts", new JsonObject());
        MainActivity_ activity = TestSupport.launchMain(101).get();
        NewsItemAdapter adapter = (NewsItemAdapter) ((RecyclerView) activity.findViewById(R.id.newsListView)).getAdapter();
        assertTrue(TestSupport.waitFor(() -> shownIds(adapter).size() >= 3, 5000));
        // Of page 1 (1001-1010), only the items without categories.
        assertEquals(Arrays.asList(1001, 1005, 1010), shownIds(adapter).subList(0, 3));
    }

    /** The stand-in's news ids (1001-1014) the adapter holds. */
    private static List<Integer> shownIds(NewsItemAdapter adapter) {
        List<Integer> ids = new ArrayList<>();
        for (int id = 1001; id <= 1014; id++) {
            if (adapter.getNewsItemById(id) != null) {
                ids.add(id);
            }
        }
        return ids;
    }
}
