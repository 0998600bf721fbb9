package com.pelnonix.schoolinfocore.model.local;

/**
 * Outcome of a role change: success, or the error to show.
 */
public class RoleUpdateResult {

    private final boolean success;
    private final String errorMessage;

    public RoleUpdateResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
