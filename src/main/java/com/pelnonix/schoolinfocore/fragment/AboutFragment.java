package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EFragment;

/**
 * The About screen (drawer item About). It shows its title and no content.
 */
@EFragment(R.layout.fragment_title_only)
public class AboutFragment extends ContentFragmentBase {
}
