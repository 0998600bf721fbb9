package com.pelnonix.schoolinfocore.util;

import android.util.Patterns;

import java.util.Locale;

/**
 * Small null-safe string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isValidEmail(CharSequence email) {
        return !isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The text with its first letter upper-cased; null or empty text is returned as is.
     */
    public static String capitalizeFirstLetter(String text) {
        if (isNullOrEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Null-safe equality; two nulls are equal.
     */
    public static boolean equals(String lhs, String rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    public static boolean isValidURL(String url) {
        return !isNullOrEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Prefixes "http://" when the URL has no scheme.
     */
    public static String addHttp(String url) {
        if (isNullOrEmpty(url) || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return url;
        }
        return "http://" + url;
    }
}
