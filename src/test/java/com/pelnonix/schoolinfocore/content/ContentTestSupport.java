package com.pelnonix.schoolinfocore.content;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the content and web tests: MainActivity for organization 101 of the backend
 * stand-in, the screen in its container, the texts of a list's rows, waiting with the clock moving.
 */
final class ContentTestSupport {

    private ContentTestSupport() {
    }

    static MainActivity_ launchOrg101() {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        OrganizationManager_.getInstance_(app).setCurrentOrgId(101);
        AppSettingsService_.getInstance_(app).loadAppSettings(101);
        StarterActivity.initialized = true;
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(app).orgId(101).get()).setup().get();
        waitFor(() -> false, 300);
        return activity;
    }

    /** Polls until the condition holds, running the main looper and advancing its clock. */
    static boolean waitFor(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return condition.getAsBoolean();
            }
        }
    }

    static Fragment shown(MainActivity_ activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The list of the shown generic-list screen (or of the given view). */
    static RecyclerView list(View root) {
        return root.findViewById(R.id.genericRecyclerView);
    }

    /** The first visible text of every laid-out row. */
    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = texts(list.getChildAt(i), new ArrayList<>());
            rows.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return rows;
    }

    /** Waits until the list shows exactly these first texts, in order; returns what it shows. */
    static List<String> waitRows(RecyclerView list, List<String> expected) {
        waitFor(() -> rows(list).equals(expected), 10000);
        return rows(list);
    }

    /** Visible, non-empty texts under the view, depth first. */
    static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Taps the row whose first text is this one and lets the click animation finish. */
    static void tap(RecyclerView list, String text) {
        List<String> rows = rows(list);
        int index = rows.indexOf(text);
        if (index < 0) {
            throw new AssertionError("no row " + text + " in " + rows);
        }
        list.getChildAt(index).performClick();
        waitFor(() -> false, 300);
    }
}
