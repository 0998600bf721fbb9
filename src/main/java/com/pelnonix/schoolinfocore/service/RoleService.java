/*
 * Sends the chosen role's id for one organization through the shared REST client and turns the
 * reply into a RoleUpdateResult, either success with no message or failure with the most specific
 * message available.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Sets the user's role in an organization. Never throws: failures carry an error message.
 */
@EBean
public class RoleService {

    @RootContext
    protected Context context;

    @Bean
    protected RestService restService;

    public RoleUpdateResult updateRole(AppRole appRole, int orgId) {
        // The generic message is set first, so a failure that brings no usable text of its own
        // still returns it.
        String error = context.getString(R.string.something_went_wrong_try_again);
        try {
            ApiOperationResult result = restService.instance().updateRole(orgId, appRole.getId());
            // A null reply counts as a failure, the same as a reply that reports no success.
            if (result != null && result.isSuccess()) {
                return new RoleUpdateResult(true, null);
            }
            // The server's text replaces the generic message only when it is non-empty.
            if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                error = result.getMessage();
            }
        } catch (NetworkUnreachableException e) {
            // Only an unreachable network gets its own message; other REST errors keep the generic
            // one.
            error = context.getString(R.string.no_network_error_message);
        } catch (RestException e) {
            // the generic message stays
        }
        return new RoleUpdateResult(false, error);
    }
}
