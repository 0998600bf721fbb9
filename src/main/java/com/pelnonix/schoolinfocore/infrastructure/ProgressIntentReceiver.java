package com.pelnonix.schoolinfocore.infrastructure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the app's show-progress and hide-progress broadcasts and passes them to its callbacks
 * (the activity that registered it).
 */
public class ProgressIntentReceiver extends BroadcastReceiver {

    private static final String ACTION_SHOW = "com.pelnonix.schoolinfocore.PROGRESS_SHOW";
    private static final String ACTION_HIDE = "com.pelnonix.schoolinfocore.PROGRESS_HIDE";

    /** What a receiver calls when a broadcast arrives. */
    public interface ProgressIntentReceivedCallbacks {
        void showProgress();

        void hideProgress();
    }

    private ProgressIntentReceivedCallbacks callbacks;

    public void setCallbacks(ProgressIntentReceivedCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW);
        filter.addAction(ACTION_HIDE);
        return filter;
    }

    public static void broadcastProgressShowIntent(Context context) {
        broadcast(context, ACTION_SHOW);
    }

    public static void broadcastProgressHideIntent(Context context) {
        broadcast(context, ACTION_HIDE);
    }

    /** Limited to this app's package, so only its own activities receive it. */
    private static void broadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callbacks == null) {
            return;
        }
        if (ACTION_SHOW.equals(intent.getAction())) {
            callbacks.showProgress();
        } else if (ACTION_HIDE.equals(intent.getAction())) {
            callbacks.hideProgress();
        }
    }
}
