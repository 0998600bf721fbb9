package com.pelnonix.schoolinfocore.fragment.login;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelnonix.schoolinfocore.activity.LoginActivity;

/**
 * Base of the sign-in fragments: holds the hosting LoginActivity (set on attach, so it is there
 * before injection and view binding) and whether the fragment is paused.
 */
public abstract class LoginFragmentBase extends Fragment {
    protected LoginActivity loginActivity;
    protected boolean paused;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loginActivity = (LoginActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Shows a message through the activity; safe from background threads.
     */
    protected void showMessage(String message) {
        if (loginActivity != null) {
            loginActivity.showMessage(message);
        }
    }
}
