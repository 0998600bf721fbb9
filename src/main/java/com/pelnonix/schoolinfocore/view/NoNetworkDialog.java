package com.pelnonix.schoolinfocore.view;

import android.app.Dialog;
import android.content.Context;

import com.pelnonix.schoolinfocore.event.NetworkStateChangedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A dialog telling that the network is unreachable; it dismisses itself when the network state
 * changes. Nothing in the app shows or registers it.
 */
public class NoNetworkDialog extends Dialog {

    public NoNetworkDialog(Context context) {
        super(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateChanged(NetworkStateChangedEvent event) {
        if (isShowing()) {
            dismiss();
        }
    }
}
