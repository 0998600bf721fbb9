package com.pelnonix.schoolinfocore.model.dto;

/**
 * A newsfeed category and whether this device is subscribed to it.
 */
public class NewsfeedCategorySubscription {

    private int id;
    private String name;
    private boolean subscribed;
    private boolean disabled;
    /** Local filter state only; not sent or stored. */
    private transient boolean hidden;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
