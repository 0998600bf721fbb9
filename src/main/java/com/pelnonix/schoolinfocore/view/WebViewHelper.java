/*
 * Applies one set of WebView settings and loads HTML strings built in the app as UTF-8 pages.
 */
package com.pelnonix.schoolinfocore.view;

import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Common WebView settings and loading of HTML text made in the app.
 */
public final class WebViewHelper {
    private WebViewHelper() {
    }

    public static void setSiaDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        // A transparent background lets the colour of the parent show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public static void loadSiaContent(WebView webView, String html) {
        // A null base URL means relative links in the HTML are not resolved against any server.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
