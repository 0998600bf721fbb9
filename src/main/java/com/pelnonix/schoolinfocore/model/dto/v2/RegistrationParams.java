/*
 * Gathers the fields of one registration request; every field is set once, in the constructor, in
 * the order its parameters are listed.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body of an account registration.
 */
public class RegistrationParams {

    private String password;
    private String confirmPassword;
    private String email;
    private String firstName;
    private String lastName;
    private int orgId;
    private int siteId;
    private String firebaseToken;
    private int roleId;

    /**
     * Stores each argument unchanged and checks none of them; password and confirmPassword are
     * kept as separate fields.
     */
    public RegistrationParams(String password, String confirmPassword, String email, String firstName, String lastName,
                              int orgId, int siteId, String firebaseToken, int roleId) {
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.orgId = orgId;
        this.siteId = siteId;
        this.firebaseToken = firebaseToken;
        this.roleId = roleId;
    }
}
