/*
 * Request body holding the current and new password, both set once by the constructor and never
 * read back here.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body of a password change.
 */
public class ChangePassword {

    private String currentPassword;
    private String newPassword;

    public ChangePassword(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
