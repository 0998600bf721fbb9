package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelnonix.schoolinfocore.activity.MainActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Base of every screen shown in MainActivity's content container: it carries the screen title
 * (set on the activity once the views exist), the hosting MainActivity and whether the screen is
 * paused. It registers nothing on the Bus; subclasses that handle events do that themselves.
 */
@EFragment
public abstract class ContentFragmentBase extends Fragment {

    @FragmentArg
    protected String title;

    /**
     * The hosting activity, set in onAttach so it is there before the first @AfterViews.
     */
    protected MainActivity mainActivity;

    /**
     * True between onPause and the next onResume.
     */
    protected boolean paused;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @AfterViews
    protected void afterViewsContentFragmentBase() {
        if (title != null && getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
