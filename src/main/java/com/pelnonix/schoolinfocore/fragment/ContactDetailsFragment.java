/*
 * Displays a single contact, found by id among the cached contact nodes. The nodes are read on a
 * background thread and the contact is rendered on the UI thread. The id must be set before the
 * views exist. Once the views are bound, a contact already received is shown at once; otherwise
 * the cache is read. While the fragment is resumed, contact change events re-run the lookup, so
 * the screen follows updates to the same id. Empty fields are hidden, and the phone and email rows
 * start a call or an email for the shown contact.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows one contact (looked up by id in the cached contacts): picture, name, address, phone and
 * email. Tapping the phone calls it, tapping the email writes to it. Follows contact changes
 * while resumed.
 */
@EFragment(R.layout.fragment_contact_details)
public class ContactDetailsFragment extends ContentFragmentBase {

    @Bean
    protected ContentManager contentManager;

    @ViewById(R.id.contactDetailsImage)
    protected ImageView imageView;
    @ViewById(R.id.contactDetailsName)
    protected TextView nameView;
    @ViewById(R.id.contactDetailsAddress)
    protected TextView addressView;
    @ViewById(R.id.contactDetailsPhone)
    protected TextView phoneView;
    @ViewById(R.id.contactDetailsEmail)
    protected TextView emailView;

    /**
     * contactId stays 0 if setContactId is never called; contact holds the last node shown, so
     * clicks and a rebuilt view can reuse it.
     */
    private int contactId;
    private ContactDataNode contact;

    /**
     * Must be called before the fragment's views are created.
     */
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    @AfterViews
    protected void afterViewsContactDetailsFragment() {
        // A contact already stored by an earlier showContact call, for example before the views
        // were recreated, is shown without reading the cache again.
        if (contact != null) {
            showContact(contact);
        } else {
            loadContact();
        }
    }

    @Background
    protected void loadContact() {
        // Runs off the UI thread; showContact then moves the rendering onto the UI thread.
        showContacts(contentManager.getContent(ContactDataNode.class, true));
    }

    @Subscribe
    public void onContactsChangedEvent(ContactsChangedEvent event) {
        // The fragment is registered only between onResume and onPause, so changes posted while it
        // is paused are not applied.
        showContacts(event.getItems());
    }

    private void showContacts(List<ContactDataNode> contacts) {
        // When the lookup yields no ContactDataNode, including null, nothing changes and the
        // previous display stays.
        DataNode node = DataNodeUtils.getDataNodeById(contacts, contactId);
        if (node instanceof ContactDataNode) {
            showContact((ContactDataNode) node);
        }
    }

    /**
     * REUSE runs the body directly when already on the UI thread, and posts it there otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showContact(ContactDataNode contact) {
        this.contact = contact;
        // The contact is stored before this check, so a call that arrives before the views are
        // bound is still shown later by afterViews.
        if (nameView == null) {
            return;
        }
        if (!StringUtils.isNullOrEmpty(contact.getImage())) {
            imageView.setVisibility(View.VISIBLE);
            SiaGlide.load(getContext(), imageView, UrlUtils.getFileResourceUrl(contact.getImage()));
        } else {
            imageView.setVisibility(View.GONE);
        }
        nameView.setText(contact.getName());
        setTextOrHide(addressView, joinAddress(contact));
        setTextOrHide(phoneView, contact.getPhone());
        setTextOrHide(emailView, contact.getEmail());
        if (getActivity() != null && !StringUtils.isNullOrEmpty(contact.getName())) {
            getActivity().setTitle(contact.getName());
        }
    }

    private static String joinAddress(ContactDataNode contact) {
        StringBuilder sb = new StringBuilder();
        // Null or empty parts are skipped. For example, address "12 Elm St", city null, state "OH"
        // and zip "44101" give "12 Elm St, OH, 44101".
        for (String part : new String[]{contact.getAddress(), contact.getCity(), contact.getState(), contact.getZip()}) {
            if (!StringUtils.isNullOrEmpty(part)) {
                sb.append(sb.length() == 0 ? "" : ", ").append(part);
            }
        }
        return sb.toString();
    }

    private static void setTextOrHide(TextView view, String text) {
        view.setVisibility(StringUtils.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    @Click(R.id.contactDetailsPhone)
    protected void phoneClicked() {
        // Both click handlers do nothing until a contact with that field has been shown.
        if (contact != null && !StringUtils.isNullOrEmpty(contact.getPhone())) {
            Utils.callNumber(getActivity(), contact.getPhone());
        }
    }

    @Click(R.id.contactDetailsEmail)
    protected void emailClicked() {
        if (contact != null && !StringUtils.isNullOrEmpty(contact.getEmail())) {
            startActivity(Utils.getEmailIntent(contact.getEmail(), null, null, null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }
}
