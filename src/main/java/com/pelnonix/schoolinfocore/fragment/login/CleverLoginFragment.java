/*
 * Signs the user in through the Clever OAuth page shown in a WebView, loaded with cookies cleared.
 * The WebViewClient watches for navigation to the app's own redirect URL; when it carries an
 * authorization code, the code goes to the server in the background with the organization, site
 * and Firebase token, and a successful result is handed to the login activity. On failure the
 * login page is reloaded and a message shown. The same redirect URL, built from RestService's base
 * URL, is used in the authorize request, the interception check and the login call.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.CleverLoginParams;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_clever_login)
public class CleverLoginFragment extends LoginFragmentBase {

    @ViewById(R.id.loginCleverWebView)
    protected WebView webView;

    @Bean
    protected RestService restService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    /**
     * Set before each login page load so the next page that finishes wipes the WebView history,
     * leaving goBack nothing to return to from a fresh login page.
     */
    private boolean clearHistory;
    private String redirectUrl;

    @AfterInject
    protected void afterInjectCleverLoginFragment() {
        redirectUrl = getRedirectUrl();
    }

    @AfterViews
    protected void cleverLoginFragmentAfterViews() {
        // When the auth options disallow Clever login nothing is loaded.
        if(!loginActivity.getAuthOptions().canUseCleverLogin()) return;

        initWebView();
        goToCleverLogin();
    }

    /**
     * Runs on the UI thread, which lets the failing background login call it to reload the page.
     */
    @UiThread
    protected void goToCleverLogin() {
        if (paused) return;
        // Cookies are cleared first so an earlier session's cookies are not sent to the sign-in
        // page.
        clearCookies();
        clearHistory = true;
        webView.loadUrl(getCleverLoginUrl());
    }

    private void clearCookies() {
        // From API 22 removeAllCookies plus flush is used; older versions go through
        // CookieSyncManager to write the removal to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(loginActivity);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (paused) return;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Intercept the redirect back to our server to pick up the Clever authorization code
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs outside the redirect prefix, or redirects without a code, load normally by
                // returning false; a redirect with a code returns true, so the WebView does not
                // load it and login runs instead.
                if (url == null || !url.startsWith(redirectUrl)) return false;
                String code = getCleverCodeFromUrl(url);
                if (code == null) return false;
                login(code);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // API 24 and up pass a request object instead of a URL string; a null request is
                // blocked by returning true.
                if (request == null) return true;
                String url = request.getUrl().toString();
                if (url == null || !url.startsWith(redirectUrl)) return false;
                String code = getCleverCodeFromUrl(url);
                if (code == null) return false;
                login(code);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (clearHistory) {
                    clearHistory = false;
                    webView.clearHistory();
                }
                super.onPageFinished(view, url);
            }
        });
    }

    @Background
    protected void login(String code) {
        loginActivity.showProgress();

        // The redirect URL is sent again because an OAuth code exchange uses the same value given
        // in the authorize request.
        CleverLoginParams cleverLoginParams = new CleverLoginParams(organizationManager.getCurrentOrgId(), deploymentConfiguration.getSiteId(), firebaseTokenService.getToken(), code, getRedirectUrl());

        GenericApiOperationResult<AuthData> result = null;
        try {
            result = restService.instance().cleverLogin(cleverLoginParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null && result.isSuccess()) {
            loginActivity.onLoginSucceeded(result.getResult(), AuthSource.Clever);
        } else {
            goToCleverLogin();
            showMessage(getString(R.string.something_went_wrong_try_again));
            loginActivity.hideProgress();
        }
    }

    /**
     * Returns false when the WebView has no history, so the caller can handle back itself.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    private String getCleverLoginUrl() {
        String encodedRedirectUrl = "";
        try {
            // If encoding throws, the redirect stays empty and the authorize URL carries an empty
            // redirect_uri.
            encodedRedirectUrl = URLEncoder.encode(getRedirectUrl(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format("https://clever.com/oauth/authorize?response_type=code&redirect_uri=%s&client_id=%s&district_id=%s", encodedRedirectUrl, loginActivity.getAuthOptions().getCleverClientId(), loginActivity.getAuthOptions().getCleverDistrictId());
    }

    private String getRedirectUrl() {
        return restService.getBaseUrl() + "/AppLogin/CleverLogin";
    }

    /**
     * Takes the text after the first "code=" up to the next "&":
     * "/AppLogin/CleverLogin?code=ab12&scope=x" yields "ab12", and "?code=ab12" yields the rest of
     * the string, "ab12"; an empty URL or one without "code=" gives null.
     */
    private String getCleverCodeFromUrl(String url) {
        final String codeKey = "code=";
        if (StringUtils.isNullOrEmpty(url)) return null;
        int codeStartIndex = url.indexOf(codeKey);
        if (codeStartIndex < 0) return null;
        url = url.substring(codeStartIndex + codeKey.length());
        int codeEndIndex = url.indexOf("&");
        if (codeEndIndex > 0) {
            return url.substring(0, codeEndIndex);
        } else {
            return url;
        }
    }
}
