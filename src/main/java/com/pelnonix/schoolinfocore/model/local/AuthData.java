/*
 * Holds the tokens, user name, expiry and password-change flag of one session. Only the access
 * token, user name and password-change flag have getters.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * Tokens and account facts of a signed-in session (Gson-stored).
 */
public class AuthData {

    private String accessToken;
    private String refreshToken;
    private String userName;
    private long expiresIn;
    private boolean requirePasswordChange;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isRequirePasswordChange() {
        return requirePasswordChange;
    }
}
