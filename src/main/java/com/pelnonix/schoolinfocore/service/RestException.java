package com.pelnonix.schoolinfocore.service;

/**
 * Unchecked failure of a backend call: an HTTP error status or a body that cannot be read.
 */
public class RestException extends RuntimeException {

    public RestException(String message) {
        super(message);
    }

    public RestException(String message, Throwable cause) {
        super(message, cause);
    }
}
