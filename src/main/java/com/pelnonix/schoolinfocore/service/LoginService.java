/*
 * Sends the username, password and current org id to /token through RestService as a
 * password-grant form. A 200 body is parsed into AuthData, which is saved together with the login
 * name. Any other status is parsed as a LoginError. Network and parse failures, and bodies that
 * yield nothing usable, become a LoginError built by failure with localized text.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.LoginError;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Password sign-in through the backend's token endpoint. A successful sign-in stores the auth
 * data and the login name. Never throws: every failure comes back as a result with an error.
 */
@EBean
public class LoginService {

    @RootContext
    protected Context context;

    @Bean
    protected RestService restService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;

    public LoginResult login(String username, String password) {
        // LinkedHashMap keeps the form fields in the order they are put.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", "password");
        form.put("username", username);
        form.put("password", password);
        form.put("orgId", String.valueOf(organizationManager.getCurrentOrgId()));
        try {
            RestClient.RawResponse response = restService.client().postForm("/token", form);
            if (response.code == 200) {
                AuthData authData = GsonProvider.getGson().fromJson(response.body, AuthData.class);
                // Gson returns null for an empty body; such a 200 falls through to the generic
                // error and stores nothing.
                if (authData != null) {
                    preferencesManager.setAuthData(authData);
                    preferencesManager.setLastLoginName(username);
                    return new LoginResult(true, authData, null);
                }
            } else {
                LoginError loginError = GsonProvider.getGson().fromJson(response.body, LoginError.class);
                // An error body without error_description is replaced by the generic error, so
                // every returned error has a description.
                if (loginError != null && loginError.getError_description() != null) {
                    return new LoginResult(false, null, loginError);
                }
            }
        } catch (NetworkUnreachableException e) {
            return failure("network", context.getString(R.string.no_network_error_message));
        } catch (RestException | JsonParseException e) {
            // reported as the generic error below
        }
        return failure("unknown", context.getString(R.string.something_went_wrong_try_again));
    }

    /**
     * Builds the LoginError from a JsonObject through Gson, so it is filled the same way as an
     * error body from the server.
     */
    private static LoginResult failure(String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        return new LoginResult(false, null, GsonProvider.getGson().fromJson(json, LoginError.class));
    }
}
