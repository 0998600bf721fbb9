package com.pelnonix.schoolinfocore.event;

import android.support.v4.app.Fragment;

/**
 * Asks the main screen to show a fragment, optionally on the back stack.
 */
public class OpenFragmentEvent {

    private final Fragment fragment;
    private final boolean withBackStack;

    public OpenFragmentEvent(Fragment fragment, boolean withBackStack) {
        this.fragment = fragment;
        this.withBackStack = withBackStack;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean isWithBackStack() {
        return withBackStack;
    }
}
