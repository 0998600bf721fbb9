package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body of a Google sign-in (the Google ID token).
 */
public class GoogleLoginParams {

    private int orgId;
    private int siteId;
    private String firebaseToken;
    private String idToken;

    public GoogleLoginParams(int orgId, int siteId, String firebaseToken, String idToken) {
        this.orgId = orgId;
        this.siteId = siteId;
        this.firebaseToken = firebaseToken;
        this.idToken = idToken;
    }
}
