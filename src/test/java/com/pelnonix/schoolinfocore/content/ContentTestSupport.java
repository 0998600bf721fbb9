package com.pelnonix.schoolinfocore.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnonix.schoolinfocore.R;

import java.util.ArrayList;
import java.util.List;

import static com.pelnonix.schoolinfocore.TestSupport.await;
import static com.pelnonix.schoolinfocore.TestSupport.texts;
import static com.pelnonix.schoolinfocore.TestSupport.waitFor;

/** Helpers of the content tests: the rows of a generic list's RecyclerView, waiting on and tapping them. */
final class ContentTestSupport {

    private ContentTestSupport() {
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
            List<String> texts = texts(list.getChildAt(i));
            rows.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return rows;
    }

    /** Waits until the list shows exactly these first texts, in order; returns what it shows. */
    static List<String> waitRows(RecyclerView list, List<String> expected) {
        await(() -> rows(list).equals(expected));
        return rows(list);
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
