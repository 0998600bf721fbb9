/*
 * Request body for LDAP sign-in carrying the organization and site ids, the username and password,
 * and the Firebase token, all set once by the constructor.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body of an LDAP sign-in.
 */
public class LdapLoginParams {

    private int orgId;
    private int siteId;
    private String username;
    private String password;
    private String firebaseToken;

    public LdapLoginParams(int orgId, int siteId, String username, String password, String firebaseToken) {
        this.orgId = orgId;
        this.siteId = siteId;
        this.username = username;
        this.password = password;
        this.firebaseToken = firebaseToken;
    }
}
