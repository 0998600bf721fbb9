/*
 * Holds the outcome of one sign-in. As LoginService builds it, success carries the auth data and a
 * failure carries a LoginError, with the other left null.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.LoginError;
import com.pelnonix.schoolinfocore.model.local.AuthData;

/**
 * Outcome of {@link LoginService#login}: the auth data on success, else the server's error.
 */
public class LoginResult {

    private final boolean success;
    private final AuthData authData;
    private final LoginError loginError;

    /**
     * The constructor checks nothing and stores whatever combination it is given.
     */
    public LoginResult(boolean success, AuthData authData, LoginError loginError) {
        this.success = success;
        this.authData = authData;
        this.loginError = loginError;
    }

    public boolean isSuccess() {
        return success;
    }

    public AuthData getAuthData() {
        return authData;
    }

    public LoginError getLoginError() {
        return loginError;
    }
}
