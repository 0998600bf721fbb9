package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.widget.Toast;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * Shows short toasts from any thread; calls from a background thread are moved to the UI thread.
 */
@EBean
public class Toaster {

    @RootContext
    protected Context context;

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
