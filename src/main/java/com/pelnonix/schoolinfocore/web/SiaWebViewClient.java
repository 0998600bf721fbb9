/*
 * Takes over every link a WebView tries to follow and routes it elsewhere: Facebook links go to a
 * Facebook app when one is available, mailto links to an email intent, tel links to a call, and
 * other valid URLs through WebService while online. Both shouldOverrideUrlLoading overloads run
 * the same steps in the same order, one taking a plain string and the other a WebResourceRequest
 * on API 24 and up. Every path returns true, so the WebView itself never loads the link.
 */
package com.pelnonix.schoolinfocore.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

public class SiaWebViewClient extends WebViewClient {
    private final String title;
    private Activity activity;
    private NetworkCheckerService networkCheckerService;

    public SiaWebViewClient(Activity activity, final String title) {
        this.activity = activity;
        this.title = title;
        // The network checker is fetched once here and reused for every link.
        this.networkCheckerService = NetworkCheckerService_.getInstance_(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("https://www.facebook.com")) {
            final Intent intent = Utils.newFacebookIntentIfAvailable(activity.getPackageManager(), url);
            if (intent != null) {
                try {
                    // If starting the Facebook intent throws, the exception is dropped and the URL
                    // falls through to the later checks; if valid, it then opens through
                    // WebService.
                    activity.startActivity(intent);
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        // Only a URL that starts with the scheme is an email or phone link; one that merely holds
        // "mailto:" or "tel:" further on loads like any other link.
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent i = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
            activity.startActivity(i);
            return true;
        } else if (url.startsWith("tel:")) {
            // replace removes every "tel:" in the string, so "tel:555-0100" becomes "555-0100".
            String phone = url.replace("tel:", "");
            Utils.callNumber(activity, phone);
            return true;
        }

        if (!StringUtils.isValidURL(url)) {
            // An invalid URL is swallowed: returning true stops the WebView, and nothing else
            // opens it.
            return true;
        }
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return true;
        }

        // The page opens with the title stored at construction, and addToBackStack is passed as
        // true.
        WebService_.getInstance_(activity).openUrlInApp(url, title, true);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request == null) {
            // With no request there is no URL to route, and returning true still keeps the WebView
            // from loading anything.
            return true;
        }
        String url = request.getUrl().toString();

        if (url.startsWith("https://www.facebook.com")) {
            final Intent intent = Utils.newFacebookIntentIfAvailable(activity.getPackageManager(), url);
            if (intent != null) {
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent i = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
            activity.startActivity(i);
            return true;
        } else if (url.startsWith("tel:")) {
            String phone = url.replace("tel:", "");
            Utils.callNumber(activity, phone);
            return true;
        }
        if (!StringUtils.isValidURL(url)) {
            return true;
        }
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return true;
        }

        WebService_.getInstance_(activity).openUrlInApp(url, title, true);

        return true;
    }

}
