package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EFragment;

/**
 * The student ID screen (drawer item StudentId; offline MainActivity opens it only with a cached
 * card). It shows its title and no content.
 */
@EFragment(R.layout.fragment_title_only)
public class StudentIdFragment extends ContentFragmentBase {
}
