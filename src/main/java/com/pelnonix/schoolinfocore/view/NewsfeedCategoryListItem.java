/*
 * Row for one newsfeed category, with its name and a switch showing whether the user is
 * subscribed. bind fills the row and, for a contact row, makes the name open that contact's news
 * for the category through an OpenFragmentEvent on the bus. Flipping the switch stores the choice
 * for the current organization in preferences and reports it to the listener given to bind.
 * setContactId must be called before bind for the name link to be attached.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment_;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_newsfeedcategory)
public class NewsfeedCategoryListItem extends RelativeLayout {
    @ViewById
    protected TextView newsfeedCategoryName;

    @ViewById
    protected Switch newsfeedCategoryToggle;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    private NewsfeedCategorySubscription newsfeedCategory;
    /**
     * Set in bind; until then the toggle handler does nothing.
     */
    private NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener listener;

    /**
     * 0 means the row is not for a contact, which leaves the name without a click handler.
     */
    protected int contactId;

    public NewsfeedCategoryListItem(Context context) {
        super(context);
    }

    public NewsfeedCategorySubscription getNewsfeedCategory() {
        return newsfeedCategory;
    }

    public void bind(NewsfeedCategorySubscription newsfeedCategory, NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener listener) {
        this.listener = listener;
        this.newsfeedCategory = newsfeedCategory;
        this.newsfeedCategoryName.setText(newsfeedCategory.getName());
        // setChecked fires the checked-change handler below; the listener is already assigned
        // here, so the isShown check alone decides whether that call saves the state and notifies
        // the listener.
        this.newsfeedCategoryToggle.setChecked(newsfeedCategory.isSubscribed());

        //Enable the toggle if it isn't disabled
        newsfeedCategoryToggle.setEnabled(!newsfeedCategory.isDisabled());

        //If this is a contact, and the category isn't disabled, then allow open the feed when the name is clicked
        if(contactId != 0 && !newsfeedCategory.isDisabled()) {
            // Copied into finals so the click handler keeps this bind's values even if the field
            // is reassigned later.
            final int categoryId = newsfeedCategory.getId();
            final String categoryName = newsfeedCategory.getName();

            newsfeedCategoryName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactNewsFragment fragment = ContactNewsFragment_.builder()
                            .contactId(contactId)
                            .categoryId(categoryId)
                            .title(categoryName)
                            .build();

                    Bus.post(new OpenFragmentEvent(fragment, true));
                }
            });
        }
    }

    @CheckedChange(R.id.newsfeedCategoryToggle)
    protected void newsfeedCategoryToggleClick() {
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // changes while the row is off screen are neither saved nor reported.
        if(listener != null && newsfeedCategoryToggle.isShown()) {
            if(newsfeedCategoryToggle.isChecked()) {
                // The current organization id and the category id are both passed, so the stored
                // choice belongs to that organization's category.
                preferencesManager.enableNewsfeedCategory(organizationManager.getCurrentOrgId(), newsfeedCategory.getId());
            } else {
                preferencesManager.disableNewsfeedCategory(organizationManager.getCurrentOrgId(), newsfeedCategory.getId());
            }

            // The listener hears of the change after the preference is written, with the new
            // checked state.
            listener.subscriptionChanged(newsfeedCategory.getId(), newsfeedCategoryToggle.isChecked());
        }
    }

    /**
     * Must come before bind, which reads contactId to decide whether to attach the name click.
     */
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }
}
