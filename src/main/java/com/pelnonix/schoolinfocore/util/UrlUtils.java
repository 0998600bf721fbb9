package com.pelnonix.schoolinfocore.util;

import com.pelnonix.schoolinfocore.service.RestService;

import java.util.Locale;

/**
 * Builds full URLs on the shared REST client's server.
 */
public class UrlUtils {

    /**
     * The download URL of a file resource; null for a null or empty id. An id that already is an
     * http(s) URL is returned as it is.
     */
    public static String getFileResourceUrl(String fileId) {
        if (StringUtils.isNullOrEmpty(fileId)) {
            return null;
        }
        if (isAbsolute(fileId)) {
            return fileId;
        }
        return RestService.currentBaseUrl() + "/api/files/" + fileId;
    }

    /**
     * A path on the server made absolute; absolute URLs and null pass through.
     */
    public static String getAbsoluteUrl(String path) {
        if (path == null || isAbsolute(path)) {
            return path;
        }
        return RestService.currentBaseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    private static boolean isAbsolute(String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
