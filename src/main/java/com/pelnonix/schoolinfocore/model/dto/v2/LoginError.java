package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * The OAuth error body of a failed token request (keys as the server sends them).
 */
public class LoginError {

    private String error;
    private String error_description;

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }
}
