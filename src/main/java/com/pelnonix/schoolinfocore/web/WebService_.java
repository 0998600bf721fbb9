/*
 * Subclass of WebService that wires its dependencies by hand and runs openUrlInApp on
 * BackgroundExecutor. getInstance_ builds a new object on every call, each with its own HTTP
 * client.
 */
package com.pelnonix.schoolinfocore.web;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.BackgroundExecutor;

public final class WebService_ extends WebService {


    private Context context_;

    private WebService_(Context context) {
        context_ = context;
        init_();
    }

    public static WebService_ getInstance_(Context context) {
        return new WebService_(context);
    }

    /**
     * The rootFragment argument is ignored; this builds the same kind of instance as the
     * one-argument form.
     */
    public static WebService_ getInstance_(Context context, Object rootFragment) {
        return new WebService_(context);
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps in a new context and fetches both dependencies again with it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void openUrlInApp(final String url, final String title, final boolean addToBackStack) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    WebService_.super.openUrlInApp(url, title, addToBackStack);
                } catch (final Throwable e) {
                    // A Throwable on the background thread goes to the default uncaught exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
