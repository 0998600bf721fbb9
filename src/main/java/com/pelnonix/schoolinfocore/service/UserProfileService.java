package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The signed-in user's profile from the backend.
 */
@EBean
public class UserProfileService {

    @Bean
    protected RestService restService;

    /** The profile, or null when there is none or it cannot be fetched. */
    public UserProfileModel getUserProfile() {
        try {
            return restService.instance().getUserProfile();
        } catch (RestException e) {
            return null;
        }
    }
}
