package com.pelnonix.schoolinfocore.model.local;

/**
 * The kinds of organization content kept in the offline cache.
 */
public enum ContentCacheType {
    NEWS,
    CALENDARS,
    CONTACTS,
    DOCUMENTS,
    FORMS,
    QUICK_LINKS,
    APP_STORE_LINKS,
    PICTURES,
    INFO_PAGES,
    LOCATIONS,
    SPONSORS,
    SUPPLY_LISTS
}
