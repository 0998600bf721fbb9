package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * An organization the user's account is connected to.
 */
public class ConnectedOrganizationModel {

    private int orgId;

    public int getOrgId() {
        return orgId;
    }
}
