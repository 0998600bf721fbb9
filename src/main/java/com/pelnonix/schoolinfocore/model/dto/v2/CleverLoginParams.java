package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body of a Clever sign-in (the OAuth code and its redirect URI).
 */
public class CleverLoginParams {

    private int orgId;
    private int siteId;
    private String firebaseToken;
    private String code;
    private String redirectUri;

    public CleverLoginParams(int orgId, int siteId, String firebaseToken, String code, String redirectUri) {
        this.orgId = orgId;
        this.siteId = siteId;
        this.firebaseToken = firebaseToken;
        this.code = code;
        this.redirectUri = redirectUri;
    }
}
