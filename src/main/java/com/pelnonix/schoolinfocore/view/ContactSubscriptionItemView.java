package com.pelnonix.schoolinfocore.view;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.ContactSubscriptionChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.Bus;

import org.androidannotations.annotations.EViewGroup;

/**
 * One category row under a contact in My Alerts: the category's name (opening the contact's feed
 * for it) and its toggle. A toggle updates the subscription and posts
 * ContactSubscriptionChangedEvent, on which the settings are saved.
 */
@EViewGroup(R.layout.list_item_newsfeedcategory)
public class ContactSubscriptionItemView extends NewsfeedCategoryListItem {

    public ContactSubscriptionItemView(Context context) {
        super(context);
    }

    public void bind(final NewsfeedCategorySubscription subscription, int contactId) {
        setContactId(contactId);
        bind(subscription, new NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener() {
            @Override
            public void subscriptionChanged(int categoryId, boolean subscribed) {
                subscription.setSubscribed(subscribed);
                Bus.post(new ContactSubscriptionChangedEvent());
            }
        });
    }
}
