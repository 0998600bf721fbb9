/*
 * Robolectric test that an exception escaping a background thread makes the application start
 * CrashReportActivity_ with the stack trace in a crashReport extra. The test also checks that the
 * activity shows that text and that its copy button puts the same text on the clipboard.
 */
package com.pelnonix.schoolinfocore.main;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.CrashReportActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An uncaught exception opens the crash report with its stack trace, and Copy puts the
 * report on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionOpensReport() throws Exception {
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // The manifest names SiaApplication, whose onCreate installed the handler.
        Thread crashing = new Thread(() -> {
            // Thrown on a separate thread, it reaches the default uncaught exception handler
            // instead of failing the test thread.
            throw new IllegalStateException("boom in the background");
        });
        crashing.start();
        // The handler runs on the dying thread before it ends, so once join returns the started
        // intent can be read without polling.
        crashing.join();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportActivity_.class.getName(), started.getComponent().getClassName());
        String report = started.getStringExtra("crashReport");
        assertTrue(report.contains("IllegalStateException: boom in the background"));

        // The activity is built from the started intent, so it receives the report extra.
        CrashReportActivity_ activity = Robolectric.buildActivity(CrashReportActivity_.class, started).setup().get();
        assertEquals(report, ((TextView) activity.findViewById(R.id.crashReportText)).getText().toString());
        activity.findViewById(R.id.crashReportCopyButton).performClick();
        // The first item of the clipboard's primary clip must equal the report exactly.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
