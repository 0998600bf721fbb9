package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EFragment;

/**
 * The my grades screen (drawer item OkaloosaMyGrades; MainActivity opens it only online). It shows
 * its title and no content.
 */
@EFragment(R.layout.fragment_title_only)
public class OkaloosaMyGradesFragment extends ContentFragmentBase {
}
