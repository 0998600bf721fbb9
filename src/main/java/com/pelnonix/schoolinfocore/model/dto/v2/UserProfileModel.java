/*
 * Holds the signed-in user's name and email, an app-specific profile object and the list of
 * organizations connected to the account, all exposed only through getters.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * The signed-in user's profile and the organizations the account is connected to.
 */
public class UserProfileModel {

    private String firstName;
    private String lastName;
    private String email;
    private AppUserProfileModel appProfile;
    private List<ConnectedOrganizationModel> connectedOrganizations;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public AppUserProfileModel getAppProfile() {
        return appProfile;
    }

    public List<ConnectedOrganizationModel> getConnectedOrganizations() {
        // Returns the field as it is, null included.
        return connectedOrganizations;
    }
}
