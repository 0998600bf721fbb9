package com.pelnonix.schoolinfocore.service;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.UUID;

/**
 * This device's push token. No push servers are reached here: the stored token is used, and when
 * none is stored a random one is made once and kept.
 */
@EBean
public class FirebaseTokenService {

    @Bean
    protected PreferencesManager preferencesManager;

    public String getToken() {
        synchronized (FirebaseTokenService.class) {
            String token = preferencesManager.getCurrentFirebaseToken();
            if (token == null || token.isEmpty()) {
                token = UUID.randomUUID().toString();
                preferencesManager.setCurrentFirebaseToken(token);
            }
            return token;
        }
    }
}
