package com.pelnonix.schoolinfocore.infrastructure;

import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Subscribes this device's push token to organizations' notifications on the server, in the
 * background. Failures are only logged; the next start tries again.
 */
@EBean
public class SubscriptionService {

    @Bean
    protected RestService restService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    /** Subscribes for every saved organization. */
    @Background(serial = "subscriptions")
    public void updateAllSubscriptions() {
        for (SavedOrganization organization : preferencesManager.getSavedOrganizations()) {
            subscribe(organization.getId());
        }
    }

    /**
     * Makes sure the device is subscribed for this organization, which need not be a saved one
     * (a standalone deployment's organization).
     */
    @Background(serial = "subscriptions")
    public void checkSubscriptionStatus(int orgId) {
        if (orgId > 0) {
            subscribe(orgId);
        }
    }

    @Background(serial = "subscriptions")
    public void subscribeForOrganization(int orgId) {
        subscribe(orgId);
    }

    private void subscribe(int orgId) {
        try {
            Subscription subscription = new Subscription();
            subscription.setDeviceId(firebaseTokenService.getToken());
            subscription.setSubscribe(true);
            restService.instance().subscribe(orgId, subscription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
