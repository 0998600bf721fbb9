package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Image resources of an organization's app (file-resource ids).
 */
public class AppImages {

    private String logo;

    public String getLogo() {
        return logo;
    }
}
