package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads links to single content items, written {@code sia://<type>/<nodeId>}: the type is a
 * content cache type name in any case (for example {@code sia://documents/12} or
 * {@code sia://info_pages/3}) and the id an integer. Any other link is not a resource link.
 */
public class ResourceUrlParser {

    private static final String SCHEME = "sia://";

    /** The content types a resource link may name. */
    private static final List<ContentCacheType> OPENABLE_TYPES = Arrays.asList(
            ContentCacheType.CONTACTS, ContentCacheType.DOCUMENTS, ContentCacheType.FORMS,
            ContentCacheType.CALENDARS, ContentCacheType.LOCATIONS, ContentCacheType.PICTURES,
            ContentCacheType.APP_STORE_LINKS, ContentCacheType.QUICK_LINKS, ContentCacheType.INFO_PAGES);

    public static boolean isValidResourceUrl(String url) {
        return getResourceType(url) != null && getResourceId(url) != null;
    }

    /** The link's content type, or null when it is not a resource link. */
    static ContentCacheType getResourceType(String url) {
        String[] parts = split(url);
        if (parts == null) {
            return null;
        }
        for (ContentCacheType type : OPENABLE_TYPES) {
            if (type.name().equals(parts[0].toUpperCase(Locale.ROOT))) {
                return type;
            }
        }
        return null;
    }

    /** The link's node id, or null when it is not a resource link. */
    static Integer getResourceId(String url) {
        String[] parts = split(url);
        if (parts == null) {
            return null;
        }
        try {
            return Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String[] split(String url) {
        if (url == null || !url.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
            return null;
        }
        String[] parts = url.substring(SCHEME.length()).split("/");
        return parts.length == 2 ? parts : null;
    }
}
