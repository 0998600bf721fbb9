package com.pelnonix.schoolinfocore.service;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Holds the one shared REST client. Its base URL is the one last given to {@link #setupInstance},
 * or the deployment's base URL when none was given.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RestService {

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    private static volatile String currentBaseUrl;

    private String baseUrl;
    private RestClient client;

    /** The shared client's base URL (the one last set up), or null before any; for code without a Context. */
    public static String currentBaseUrl() {
        return currentBaseUrl;
    }

    /** Points the shared client at another server. */
    public synchronized void setupInstance(String baseUrl) {
        this.baseUrl = baseUrl;
        this.client = new RestClient(baseUrl, preferencesManager);
        currentBaseUrl = baseUrl;
    }

    public RestInterface instance() {
        return client();
    }

    public synchronized String getBaseUrl() {
        return baseUrl != null ? baseUrl : deploymentConfiguration.getBaseUrl();
    }

    /** The client, made on first use for the deployment's base URL. */
    synchronized RestClient client() {
        if (client == null) {
            String url = getBaseUrl();
            if (url == null || url.isEmpty()) {
                throw new RestException("No base URL configured");
            }
            setupInstance(url);
        }
        return client;
    }
}
