package com.pelnonix.schoolinfocore.service;

/**
 * The backend could not be reached at all (no connection, refused or timed out).
 */
public class NetworkUnreachableException extends RestException {

    public NetworkUnreachableException(String message, Throwable cause) {
        super(message, cause);
    }
}
