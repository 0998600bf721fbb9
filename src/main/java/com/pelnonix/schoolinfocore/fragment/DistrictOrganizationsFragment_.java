/*
 * Subclass that wires up DistrictOrganizationsFragment. In onCreate it fetches each bean from its
 * getInstance_ factory and then runs the afterInject hook. In onViewCreated it binds the two views
 * by id and runs the afterViews hook. Methods meant for the UI thread are reposted through
 * UiThreadExecutor, and background ones through BackgroundExecutor. FragmentBuilder_ creates
 * instances carrying the builder's argument bundle. Because injection happens in onCreate,
 * arguments set before creation are visible to afterInject.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DistrictOrganizationAdapter_;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RoleService_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictOrganizationsFragment_
    extends DistrictOrganizationsFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * The inflated root view. It is null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null in those periods.
     */
    private View contentView_;

    /**
     * Per-instance notifier that receives the view listener registered during init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this instance's own while init_ runs, so
        // registerOnViewChangedListener lands here. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so the beans exist and afterInject has already run
        // when the base onCreate executes.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class wins; otherwise the generic list layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the destroyed hierarchy's views; the next onViewCreated binds fresh ones.
        contentView_ = null;
        this.recyclerView = null;
        this.refreshLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Beans are resolved against the host activity, which onCreate can reach because onAttach
        // has already run.
        districtOrganizationAdapter = DistrictOrganizationAdapter_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appSettingsService = AppSettingsService_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        userProfileService = UserProfileService_.getInstance_(getActivity());
        subscriptionService = SubscriptionService_.getInstance_(getActivity());
        startupService = StartupService_.getInstance_(getActivity());
        roleService = RoleService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        roleSelectorDialogFactory = RoleSelectorDialogFactory_.getInstance_(getActivity());
        // Runs last, after every field is filled, because the hook uses the adapter and reads the
        // arguments.
        afterInjectDistrictOrganizationsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, which binds the views before running the afterViews hook.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        afterViewsDistrictOrganizationsFragment();
    }

    @Override
    protected void showRoleSelectorDialog(final int orgId) {
        // The base body runs through the UI thread executor with no delay, so the background role
        // check can call it directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictOrganizationsFragment_
                    .super
                    .showRoleSelectorDialog(orgId);
            }

        }
        , 0L);
    }

    @Override
    protected void startMainActivity(final int orgId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictOrganizationsFragment_
                    .super
                    .startMainActivity(orgId);
            }

        }
        , 0L);
    }

    @Override
    protected void showRoleSelectorDialogIfNeededOrStartMainActivity(final int orgId, final String orgName) {
        // The base body runs on BackgroundExecutor. Any throwable is passed to the default
        // uncaught exception handler instead of being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DistrictOrganizationsFragment_
                        .super
                        .showRoleSelectorDialogIfNeededOrStartMainActivity(orgId, orgName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void onRoleSelected(final AppRole appRole, final int orgId) {
        // The role update also leaves the caller's thread here; failures go to the same uncaught
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DistrictOrganizationsFragment_
                        .super
                        .onRoleSelected(appRole, orgId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DistrictOrganizationsFragment>
    {


        @Override
        public DistrictOrganizationsFragment build() {
            // Attaches only the builder's argument bundle. afterInject later reads classId from
            // it, with 0 when absent.
            DistrictOrganizationsFragment_ fragment_ = new DistrictOrganizationsFragment_();
            // Only the builder's argument bundle is attached. classId is not in it; setClassId
            // after build puts it there.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
