package com.pelnonix.schoolinfocore.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * In-app web page: a WebView whose link taps go through SiaWebViewClient (dialer, email,
 * Facebook app, or a new in-app page). MainActivity's back key first walks back the page history.
 */
@EFragment(R.layout.fragment_web)
public class WebFragment extends ContentFragmentBase {

    @ViewById(R.id.webView)
    protected WebView webView;

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The screen title; null keeps the current one. Set before the views are created.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public WebView getWebView() {
        return webView;
    }

    @AfterViews
    protected void afterViewsWebFragment() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new SiaWebViewClient(getActivity(), title));
        if (!StringUtils.isNullOrEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public static void openUrl(MainActivity activity, String title, String url) {
        openUrl(activity, title, url, false);
    }

    /**
     * Opens the url in a new in-app web screen on the back stack. With leaveAppConfirmationRequired
     * and an organization that opens all links in the browser, the user is asked first and the
     * link then opens in an outside app.
     */
    public static void openUrl(final MainActivity activity, String title, final String url, boolean leaveAppConfirmationRequired) {
        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }
        AppSettings appSettings = OrganizationManager_.getInstance_(activity).getAppSettings();
        if (leaveAppConfirmationRequired && appSettings != null && appSettings.isOpenAllLinksInBrowser()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.Leave_App)
                    .setMessage(R.string.Opening_External_Browser)
                    .setPositiveButton(R.string.Open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.openUrlInBrowser(activity, url);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, null)
                    .show();
            return;
        }

        WebFragment fragment = WebFragment_.builder().build();
        fragment.setUrl(StringUtils.addHttp(url));
        fragment.setTitle(title);
        activity.openFragment(fragment, true, WebFragment_.class.getSimpleName());
    }
}
