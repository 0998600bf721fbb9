package com.pelnonix.schoolinfocore.model.dto;

/**
 * The server's answer to an operation: success and an optional message.
 */
public class ApiOperationResult {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
