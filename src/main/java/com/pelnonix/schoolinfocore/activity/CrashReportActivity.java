/*
 * Displays a crash report that arrives as an intent extra and lets the user copy it to the
 * clipboard or share it through a system chooser. AndroidAnnotations fills the view, the Toaster
 * bean, the clipboard service and the extra before any handler runs.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.Toaster;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_crash_report)
public class CrashReportActivity extends Activity {

    @ViewById(R.id.crashReportText)
    protected TextView crashReportText;

    @Bean
    protected Toaster toaster;

    @SystemService
    protected ClipboardManager clipboardManager;

    @Extra
    protected String crashReport;


    @AfterViews
    protected void afterViewsCrashReportActivity() {
        // If the extra was never supplied, crashReport stays null and the view shows empty text.
        crashReportText.setText(crashReport);
    }

    @Click(R.id.crashReportCopyButton)
    protected void onCopyClick() {
        // "Crash report" is only the clip's label. The copied content is the raw report string.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Crash report", crashReport));
        toaster.showToast("Copied to clipboard");
    }

    @Click(R.id.crashReportShareButton)
    protected void onShareClick() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SIA crash report");
        sendIntent.putExtra(Intent.EXTRA_TEXT, crashReport);

        // Wrapping the send intent in a chooser makes the app picker appear every time, instead of
        // going straight to a remembered default.
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
