/*
 * Shows one level of the contact tree: the top level, or the children of a parent set before
 * creation. Right after injection, before the views exist, the adapter gets its parent and starts
 * loading. Once the views are bound, the tap handler and recycler view are wired, and filtering is
 * turned on when the adapter's init callback runs. Tapping a group pushes another instance of this
 * screen for that group, and tapping a leaf pushes the details screen with the contact's id.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Lists the contacts. A contact group opens a nested copy of this screen on its children; a
 * contact opens ContactDetailsFragment.
 */
@EFragment(R.layout.fragment_generic_list)
public class ContactsFragment extends OfflineFragmentBase {

    @Bean
    protected ContactListItemAdapter contactListItemAdapter;

    private ContactDataNode parentContact;

    /**
     * Must be called before the fragment is created; null shows the top level.
     */
    public void setParentContact(ContactDataNode parentContact) {
        this.parentContact = parentContact;
    }

    @AfterInject
    protected void afterInjectContactsFragment() {
        // A null parent is not passed on, leaving the adapter's parent at its default.
        if (parentContact != null) {
            contactListItemAdapter.setParentNode(parentContact);
        }
        contactListItemAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsContactsFragment() {
        contactListItemAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                ContactDataNode contact = (ContactDataNode) model;
                if (!contact.isLeaf()) {
                    ContactsFragment fragment = ContactsFragment_.builder().title(contact.getName()).build();
                    fragment.setParentContact(contact);
                    mainActivity.openFragment(fragment, true, "Contacts_" + contact.getNodeId());
                } else {
                    ContactDetailsFragment fragment = ContactDetailsFragment_.builder().title(contact.getName()).build();
                    // Only the id is passed; the details screen looks the contact up again in the
                    // cached contacts.
                    fragment.setContactId(contact.getNodeId());
                    mainActivity.openFragment(fragment, true, "ContactDetails_" + contact.getNodeId());
                }
            }
        });

        contactListItemAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                // Filtering is enabled only once the adapter calls back after initialization.
                enableFilter(contactListItemAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter once the fragment is destroyed, after the base class has done its
        // own cleanup.
        contactListItemAdapter.onDestroy();
    }
}
