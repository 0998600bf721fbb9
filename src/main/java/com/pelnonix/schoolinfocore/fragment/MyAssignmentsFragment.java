package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EFragment;

/**
 * The my assignments screen (drawer item MyAssignments). It shows its title and no content.
 */
@EFragment(R.layout.fragment_title_only)
public class MyAssignmentsFragment extends ContentFragmentBase {
}
