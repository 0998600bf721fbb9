package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;

import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.Subscribe;

/**
 * The screen to add or edit a class of My Assignments. It shows its title and no content.
 */
@EFragment(R.layout.fragment_title_only)
public class AddOrEditMyAssignmentClassFragment extends ContentFragmentBase {

    /**
     * SiaEventBusIndex lists this handler for the class. The screen shows no contacts, so there is
     * nothing to refresh; nothing registers this fragment on the Bus.
     */
    @Subscribe
    public void onContactsUpdated(ContactsChangedEvent event) {
    }
}
