/*
 * Card for one contact: a header cell that opens the contact's detail screen, followed by a row
 * for each non-hidden newsfeed category subscription, sorted by name. bind reuses the header
 * across calls and rebuilds the subscription rows each time, so the view can be bound again for
 * another contact. The header's click handler reads the contactId field at click time, so the
 * detail screen opens for the contact of the most recent bind.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment_;
import com.pelnonix.schoolinfocore.model.dto.ContactNewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.AppThemeService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.contact_subscription)
public class ContactSubscriptionListItemView extends LinearLayout {
    @Bean
    protected AppThemeService appThemeService;

    @ViewById(R.id.subscriptionContainer)
    protected LinearLayout subscriptionContainer;

    @ViewById(R.id.subscriptionContainerShadow)
    protected SiaShadowLayout subscriptionContainerShadow;

    @ViewById(R.id.contactSubscriptionContainer)
    protected LinearLayout container;

    /**
     * Built lazily on the first bind and kept, so repeated binds do not stack extra headers.
     */
    private SiaCell contactHeader;
    private int contactId;
    private Context context;

    public ContactSubscriptionListItemView(Context context) {
        super(context);
        init(context);
    }

    public ContactSubscriptionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactSubscriptionListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors route here so context is set however the view is created; it is later
     * used to build child views.
     */
    private void init(Context context) {
        this.context = context;
    }

    public void bind(ContactNewsfeedCategorySubscription contact) {
        appThemeService.setTheme(subscriptionContainerShadow);

        // Kept in a field rather than captured, so the click handler below reads the latest bound
        // id at click time.
        contactId = contact.getContactId();

        //Add contact header
        if(contactHeader == null) {
            contactHeader = SiaCell_.build(context);
            // Index 0 places the header above whatever the layout already holds in the container.
            container.addView(contactHeader,0);
        }

        contact.bindToSIACell(contactHeader);
        contactHeader.onBindFinished(contact);
        // A new listener replaces the previous one on each bind. The cast requires the view to
        // live in MainActivity; the fragment replaces R.id.container and is added to the back
        // stack under a name holding the contact id, e.g. "ContactSubscription_42" for id 42.
        contactHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactDetailsFragment fragment = ContactDetailsFragment_.builder().build();
                fragment.setContactId(contactId);

                ((MainActivity)getContext()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack("ContactSubscription_"+ contactId)
                        .commit();
            }
        });

        setupSubscriptions(contact);
    }

    private void setupSubscriptions(ContactNewsfeedCategorySubscription contact) {
        // Cleared first so rows from an earlier bind are not kept next to the new ones.
        subscriptionContainer.removeAllViews();

        //Order the subscriptions by name
        List<NewsfeedCategorySubscription> subscriptions = contact.getCategories();
        // Sorts the list returned by getCategories by name ignoring case, so "art", "Band" and
        // "chess" come out in that order.
        Collections.sort(subscriptions, new Comparator<NewsfeedCategorySubscription>() {
            @Override
            public int compare(NewsfeedCategorySubscription lhs, NewsfeedCategorySubscription rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        //Add view for each subscription
        for(NewsfeedCategorySubscription sub : subscriptions) {
            if(!sub.isHidden()) {
                ContactSubscriptionItemView itemView = ContactSubscriptionItemView_.build(context);
                itemView.bind(sub, contact.getContactId());
                subscriptionContainer.addView(itemView);
            }
        }

        // Hidden when no rows were added, either because the list is empty or because every
        // subscription is hidden.
        subscriptionContainer.setVisibility(subscriptionContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
