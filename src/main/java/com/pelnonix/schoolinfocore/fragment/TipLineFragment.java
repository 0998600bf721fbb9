package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EFragment;

/**
 * The tip line screen (drawer item TipLine; MainActivity opens it only online). It shows its title
 * and no content.
 */
@EFragment(R.layout.fragment_title_only)
public class TipLineFragment extends ContentFragmentBase {
}
