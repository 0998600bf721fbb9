/*
 * Holds a contact's id, display name, image id and its newsfeed category subscriptions, and fills
 * a list cell for itself. The category list is created on first access and then kept, so every
 * caller gets the same modifiable list.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact with the newsfeed categories one can subscribe to for it.
 */
public class ContactNewsfeedCategorySubscription implements ISiaCellModel {

    private int contactId;
    private String displayName;
    private String image;
    private List<NewsfeedCategorySubscription> categories;

    public int getContactId() {
        return contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImage() {
        return image;
    }

    /**
     * Never null; callers sort and change it in place.
     */
    public List<NewsfeedCategorySubscription> getCategories() {
        // Creating the list once and storing it means later calls return the same instance, so a
        // sort or edit by one caller is seen by the next.
        if (categories == null) {
            categories = new ArrayList<>();
        }
        return categories;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(displayName);
        // A null or empty image id leaves setLeftImage uncalled.
        if (!StringUtils.isNullOrEmpty(image)) {
            cell.setLeftImage(image);
        }
        // Every contact row gets the navigation arrow, whether or not its category list is empty.
        cell.showNavigationArrow();
    }
}
