package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Tells whether the device has a connected network, optionally telling the user when it has not.
 */
@EBean
public class NetworkCheckerService {

    @RootContext
    protected Context context;

    @Bean
    protected Toaster toaster;

    public boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when online; otherwise shows the no-network toast and returns false.
     */
    public boolean checkNetworkAndShowToast() {
        if (hasNetwork()) {
            return true;
        }
        toaster.showToast(R.string.no_network_error_message);
        return false;
    }
}
