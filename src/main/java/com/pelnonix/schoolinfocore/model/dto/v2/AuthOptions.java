/*
 * Describes how users of an organization may sign in: the login method, whether login can be
 * skipped, help text, forgot-password and registration switches, Google and Clever settings, and
 * the role lists for self-registration and for all roles. canUseCleverLogin is the only method
 * that combines fields; the rest return fields as stored.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

/**
 * Sign-in options of an organization: methods, help text, registration and roles.
 */
public class AuthOptions {

    private LoginMethod loginMethod;
    private boolean canSkipLogin;
    private String loginHelp;
    private boolean hideForgotPassword;
    private boolean registrationEnabled;
    private boolean googleEnabled;
    private boolean cleverEnabled;
    private String cleverClientId;
    private String cleverDistrictId;
    private List<AppRole> selfRegistrationRoles;
    private List<AppRole> allRoles;

    public LoginMethod getLoginMethod() {
        return loginMethod;
    }

    public boolean isCanSkipLogin() {
        return canSkipLogin;
    }

    public String getLoginHelp() {
        return loginHelp;
    }

    public boolean isHideForgotPassword() {
        return hideForgotPassword;
    }

    public boolean isRegistrationEnabled() {
        return registrationEnabled;
    }

    public boolean isGoogleEnabled() {
        return googleEnabled;
    }

    /**
     * Clever sign-in needs the switch and a client id.
     */
    public boolean canUseCleverLogin() {
        // Both must hold: cleverEnabled true with cleverClientId "" or null gives false.
        // cleverDistrictId is not checked.
        return cleverEnabled && !StringUtils.isNullOrEmpty(cleverClientId);
    }

    public String getCleverClientId() {
        return cleverClientId;
    }

    public String getCleverDistrictId() {
        return cleverDistrictId;
    }

    /**
     * Neither role list has an empty default, so both may be null.
     */
    public List<AppRole> getSelfRegistrationRoles() {
        return selfRegistrationRoles;
    }

    public List<AppRole> getAllRoles() {
        return allRoles;
    }
}
