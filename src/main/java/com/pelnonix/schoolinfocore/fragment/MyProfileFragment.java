/*
 * Loads the signed-in user's profile on a background thread once the views are bound, then fills
 * the name and email on the UI thread. The change password dialog is kept in a field so that a
 * ChangePasswordFinishedEvent arriving over the Bus can dismiss it. Bus registration follows
 * onResume and onPause.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ChangePasswordFinishedEvent;
import com.pelnonix.schoolinfocore.event.LogoutEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.view.ChangePasswordDialog_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * The signed-in user's profile (name and email from the server), a button that opens the change
 * password dialog and a log out button.
 */
@EFragment(R.layout.fragment_my_profile)
public class MyProfileFragment extends ContentFragmentBase {
    @ViewById(R.id.myProfileName)
    protected TextView nameText;

    @ViewById(R.id.myProfileEmail)
    protected TextView emailText;

    @Bean
    protected UserProfileService userProfileService;

    private MaterialDialog changePasswordDialog;

    @AfterViews
    protected void afterViewsMyProfileFragment() {
        loadProfile();
    }

    @Background
    protected void loadProfile() {
        // getUserProfile runs off the main thread, and its result, which may be null, is passed to
        // showProfile, which runs on the UI thread.
        showProfile(userProfileService.getUserProfile());
    }

    /**
     * A missing profile leaves the fields empty.
     */
    @UiThread
    protected void showProfile(UserProfileModel profile) {
        // A null nameText means there is no bound view, for example when the load returns after
        // the view is gone, so nothing is set.
        if (profile == null || nameText == null) {
            return;
        }
        // First and last name are joined with one space: "Ana" and "Ruiz" give "Ana Ruiz".
        nameText.setText(profile.getFirstName() + " " + profile.getLastName());
        emailText.setText(profile.getEmail());
    }

    @Click(R.id.myProfileChangePasswordButton)
    protected void onChangePasswordClick() {
        // The dialog is kept so closeChangePasswordDialog can dismiss it when the finish event
        // arrives.
        changePasswordDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.change_password)
                .customView(ChangePasswordDialog_.build(getContext()), true)
                .show();
    }

    @Click(R.id.myProfileLogoutButton)
    protected void onLogoutClick() {
        Bus.post(new LogoutEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a finish event posted while paused does not reach this
        // fragment.
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    /**
     * Posted by the dialog on cancel and, from its background thread, after a successful change.
     */
    @Subscribe
    public void onChangePasswordFinished(ChangePasswordFinishedEvent event) {
        // The event may come from a background thread, so the dismissal goes through the UI-thread
        // method.
        closeChangePasswordDialog();
    }

    @UiThread
    protected void closeChangePasswordDialog() {
        if (changePasswordDialog != null) {
            changePasswordDialog.dismiss();
            // Clearing the field turns a second finish event into a no-op.
            changePasswordDialog = null;
        }
    }
}
