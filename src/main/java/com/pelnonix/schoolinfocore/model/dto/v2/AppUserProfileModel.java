package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * The user's profile settings in this app.
 */
public class AppUserProfileModel {

    private boolean forbidChanges;

    public boolean isForbidChanges() {
        return forbidChanges;
    }
}
