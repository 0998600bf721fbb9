/*
 * Opens a URL inside the app by the best available means. After a network check it resolves
 * redirects and inspects the content type, then shows a PDF viewer fragment for a PDF, a Custom
 * Tab when a capable browser package exists, or else a WebFragment. Fragments are not shown
 * directly but posted on the Bus as an OpenFragmentEvent that carries the back-stack flag. The
 * three-argument openUrlInApp is marked @Background, so its two blocking HTTP requests run off the
 * main thread.
 */
package com.pelnonix.schoolinfocore.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.fragment.PDFViewerFragment;
import com.pelnonix.schoolinfocore.fragment.PDFViewerFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment;
import com.pelnonix.schoolinfocore.fragment.WebFragment_;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WebService {
    @RootContext
    protected Context context;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    /**
     * Each instance has its own client with a 2-second connect timeout, so an unreachable host
     * fails fast instead of holding up the page.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .build();

    public void openUrlInApp(String url) {
        openUrlInApp(url, null, false);
    }

    public void openUrlInApp(String url, boolean addToBackStack) {
        openUrlInApp(url, null, addToBackStack);
    }

    @Background
    public void openUrlInApp(final String url, final String title, final boolean addToBackStack) {
        // An empty URL or a failed network check ends the call before any request is made.
        if (StringUtils.isNullOrEmpty(url) || !networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        final String fullUrl = StringUtils.addHttp(url);
        PdfUrl pdfUrl = getPdfUrl(fullUrl);

        // The PDF viewer gets the redirect-resolved URL, while the paths below use fullUrl as it
        // was before resolution.
        if (pdfUrl.isPdf) {
            PDFViewerFragment fragment = PDFViewerFragment_.builder()
                    .pdfUrl(pdfUrl.url)
                    .title(title)
                    .build();

            Bus.post(new OpenFragmentEvent(fragment, addToBackStack));
            return;
        }

        final String packageNameToUse = CustomTabsHelper.getPackageNameToUse(context);
        if (packageNameToUse != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // Toolbar colors come from the organization's theme: the navbar color for the main
            // toolbar and the navbar text color for the secondary one.
            builder.setToolbarColor(organizationManager.getAppTheme().getNavbarColor());
            builder.setSecondaryToolbarColor(organizationManager.getAppTheme().getNavbarTextColor());
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
            builder.setShowTitle(true);
            builder.enableUrlBarHiding();
            CustomTabsIntent customTabsIntent = builder.build();

            // Pinning the package sends the intent to the browser chosen by CustomTabsHelper
            // instead of letting the system pick one.
            customTabsIntent.intent.setPackage(packageNameToUse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // EXTRA_REFERRER exists only from API 22; here it names this app as the page's
                // referrer through an android-app URI.
                customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));
            }

            customTabsIntent.launchUrl(context, Uri.parse(fullUrl));
        } else {
            WebFragment fragment = WebFragment_.builder().build();
            fragment.setUrl(fullUrl);
            fragment.setTitle(title);

            Bus.post(new OpenFragmentEvent(fragment, addToBackStack));
        }

    }

    private PdfUrl getPdfUrl(String pageUrl) {
        if (StringUtils.isNullOrEmpty(pageUrl)) {
            // Null or empty input returns null; openUrlInApp rejects an empty URL before it calls
            // this.
            return null;
        }

        // The progress indicator is shown before the first request and hidden after the second,
        // whether or not either request failed.
        ProgressIntentReceiver.broadcastProgressShowIntent(context);

        // Resolve redirects to the final URL
        Request request = new Request.Builder().url(pageUrl).build();
        Response redirectResponse;
        try {
            redirectResponse = okHttpClient.newCall(request).execute();
            // OkHttp follows redirects by default, so the request attached to the response is the
            // last one in the chain; if the call throws, pageUrl stays as given.
            HttpUrl httpUrl = redirectResponse.request().url();
            if (httpUrl != null) {
                pageUrl = httpUrl.url().toString();
            }
            redirectResponse.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Check the content type of the final URL
        Request pdfRequest = new Request.Builder().url(pageUrl).build();
        Response response = null;
        try {
            response = okHttpClient.newCall(pdfRequest).execute();
            // Only the status and headers are read below, and they stay readable after close.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ProgressIntentReceiver.broadcastProgressHideIntent(context);

        PdfUrl url = new PdfUrl();
        url.url = pageUrl;
        if (response != null && response.isSuccessful()) {
            // Only an exact "application/pdf" header counts: a failed or unsuccessful response, or
            // a value with parameters such as "application/pdf; charset=utf-8", leaves isPdf
            // false.
            url.isPdf = "application/pdf".equals(response.header("Content-Type"));
        }
        return url;
    }

    /**
     * Pairs the final URL with whether it serves a PDF; isPdf starts false.
     */
    private class PdfUrl {
        private String url;
        private boolean isPdf;
    }

}
