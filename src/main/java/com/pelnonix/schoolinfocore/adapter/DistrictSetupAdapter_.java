/*
 * Subclass of DistrictSetupAdapter that supplies its root Context and carries out its threading.
 * loadOrganizations runs the parent's grouping on BackgroundExecutor, and updateList posts the
 * parent's list swap to the UI thread through UiThreadExecutor. Instances come from getInstance_,
 * and rebind puts in a new Context.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupListItem;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class DistrictSetupAdapter_
        extends DistrictSetupAdapter {

    private Context context_;

    private DistrictSetupAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static DistrictSetupAdapter_ getInstance_(Context context) {
        return new DistrictSetupAdapter_(context);
    }

    /**
     * The root fragment is ignored; only the context is kept.
     */
    public static DistrictSetupAdapter_ getInstance_(Context context, Object rootFragment) {
        return new DistrictSetupAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void updateList(final List<DistrictSetupListItem> newItems) {
        // Posted with no delay; the parent's updateList mutates items and calls
        // notifyDataSetChanged, which must happen on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DistrictSetupAdapter_.super.updateList(newItems);
            }
        }, 0);
    }

    @Override
    public void loadOrganizations(final List<PortalAppModel> organizationModelList) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DistrictSetupAdapter_.super.loadOrganizations(organizationModelList);
                } catch (Throwable e) {
                    // Errors thrown while grouping go to the default uncaught exception handler
                    // instead of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
