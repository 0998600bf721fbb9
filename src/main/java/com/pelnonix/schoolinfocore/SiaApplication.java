package com.pelnonix.schoolinfocore;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pelnonix.schoolinfocore.activity.CrashReportActivity_;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's Application: on start it installs the handler that turns any uncaught exception into
 * the crash report screen, which shows the stack trace for copying or sharing.
 */
public class SiaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A handler left by an earlier instance is replaced, not chained.
        if (previous instanceof CrashReportHandler) {
            previous = ((CrashReportHandler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, previous));
    }

    /**
     * Starts CrashReportActivity_ in a new task with the stack trace as extra {@code crashReport},
     * then hands the exception to the handler that was installed before (the system's, which ends
     * the process).
     */
    static class CrashReportHandler implements Thread.UncaughtExceptionHandler {
        private final Context context;
        private final Thread.UncaughtExceptionHandler previous;

        CrashReportHandler(Context context, Thread.UncaughtExceptionHandler previous) {
            this.context = context;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                Intent intent = CrashReportActivity_.intent(context).crashReport(trace.toString()).get();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (Throwable ignored) {
                // the report must never hide the original crash
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
