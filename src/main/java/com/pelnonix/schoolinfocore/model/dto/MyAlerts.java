package com.pelnonix.schoolinfocore.model.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's alert settings for an organization: the newsfeed categories, the subscribed ones,
 * and per-contact categories.
 */
public class MyAlerts {

    private List<NewsfeedCategorySubscription> categories;
    private List<Integer> subscribedCategoryIds;
    private List<ContactNewsfeedCategorySubscription> contactCategories;

    /**
     * The organization's newsfeed categories with their subscribed flags; never null.
     */
    public List<NewsfeedCategorySubscription> getCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        return categories;
    }

    public List<Integer> getSubscribedCategoryIds() {
        return subscribedCategoryIds;
    }

    public void setSubscribedCategoryIds(List<Integer> subscribedCategoryIds) {
        this.subscribedCategoryIds = subscribedCategoryIds;
    }

    public List<ContactNewsfeedCategorySubscription> getContactCategories() {
        return contactCategories;
    }
}
