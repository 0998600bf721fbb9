package com.pelnonix.schoolinfocore.content;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.TestSupport;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.PDFViewerFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment_;
import com.pelnonix.schoolinfocore.web.CustomTabsHelper;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;
import com.pelnonix.schoolinfocore.web.WebService;
import com.pelnonix.schoolinfocore.web.WebService_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import static com.pelnonix.schoolinfocore.TestSupport.await;
import static com.pelnonix.schoolinfocore.TestSupport.shown;
import static com.pelnonix.schoolinfocore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WebService opens a URL served as application/pdf in the PDF viewer and an HTML page in
 * the in-app web screen when no Custom Tabs browser is installed, closing its type check's
 * responses; SiaWebViewClient sends tel: to the dialer and mailto: to an email intent, opens a web
 * link that only holds "mailto:" in the app, and consumes an invalid URL.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    @Test
    public void webServiceAndWebViewClient() throws ReflectiveOperationException {
        TestSupport.startOrg(101);
        MainActivity_ activity = TestSupport.launchMain(101).get();
        String base = TestSupport.backend().baseUrl();

        WebService_ service = WebService_.getInstance_(activity);
        service.openUrlInApp(base + "/api/files/handbook.pdf", "Handbook", true);
        assertTrue(await(() -> shown(activity) instanceof PDFViewerFragment_));
        // Both of the type check's responses were closed: no connection is still held by one.
        Field http = WebService.class.getDeclaredField("okHttpClient");
        http.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) http.get(service)).connectionPool();
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
        // The viewer downloads and renders in the background; Robolectric has no native PDF
        // renderer, so here it ends on its message rather than on pages.
        View viewer = shown(activity).getView();
        assertTrue(await(() -> viewer.findViewById(R.id.pdfViewerProgress).getVisibility() == View.GONE));

        assertNull(CustomTabsHelper.getPackageNameToUse(activity));
        String page = base + "/pages/page.html";
        WebService_.getInstance_(activity).openUrlInApp(page, "Page", true);
        assertTrue(await(() -> shown(activity) instanceof WebFragment_));
        WebView webView = ((WebFragment_) shown(activity)).getWebView();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        SiaWebViewClient client = new SiaWebViewClient(activity, "Page");
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:office@example.com?subject=Hi"));
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("office@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A web link that holds "mailto:" further on opens in the app, through either overload.
        String linked = page + "?contact=mailto:office@example.com";
        assertTrue(client.shouldOverrideUrlLoading(webView, linked));
        assertTrue(await(() -> linked.equals(lastLoaded(activity))));
        String requested = page + "?contact=mailto:front@example.com";
        assertTrue(client.shouldOverrideUrlLoading(webView, request(requested)));
        assertTrue(await(() -> requested.equals(lastLoaded(activity))));

        assertTrue(client.shouldOverrideUrlLoading(webView, "not a url"));
        waitFor(() -> false, 300);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shown(activity) instanceof WebFragment_);
    }

    private static String lastLoaded(MainActivity_ activity) {
        WebView webView = shown(activity) instanceof WebFragment_ ? ((WebFragment_) shown(activity)).getWebView() : null;
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
