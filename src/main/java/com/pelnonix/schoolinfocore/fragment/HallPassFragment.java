package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EFragment;

/**
 * The hall pass screen (drawer item HallPass, or a hall pass notification). It shows its title and
 * no content.
 */
@EFragment(R.layout.fragment_title_only)
public class HallPassFragment extends ContentFragmentBase {
}
