/*
 * Subclass that supplies DistrictOrganizationAdapter's dependencies and threading. getInstance_
 * builds one bound to a context, and init_ fills restClient, organizationManager,
 * deploymentConfiguration and context from their own getInstance_ factories. rebind swaps the
 * context and repeats that wiring. beginLoad runs the parent's beginLoad in a BackgroundExecutor
 * task, and loadFinished reposts the parent's loadFinished to the UI thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.DistrictOrganizationListItem;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class DistrictOrganizationAdapter_
    extends DistrictOrganizationAdapter
{

    private Context context_;

    private DistrictOrganizationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static DistrictOrganizationAdapter_ getInstance_(Context context) {
        return new DistrictOrganizationAdapter_(context);
    }

    private void init_() {
        restClient = RestService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadFinished(final List<DistrictOrganizationListItem> items) {
        // Runs the parent's loadFinished on the UI thread with no delay, whatever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictOrganizationAdapter_.super.loadFinished(items);
            }

        }
        , 0L);
    }

    @Override
    public void beginLoad() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DistrictOrganizationAdapter_.super.beginLoad();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
