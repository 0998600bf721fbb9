package com.pelnonix.schoolinfocore.util;

import java.util.Map;

/**
 * Typed reads from string maps such as push message data.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /**
     * The value as an Integer; null when missing or not a number.
     */
    public static Integer getInteger(Map<String, String> map, String key) {
        String value = getString(map, key);
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The value; null when the map or key is missing.
     */
    public static String getString(Map<String, String> map, String key) {
        return map == null ? null : map.get(key);
    }
}
