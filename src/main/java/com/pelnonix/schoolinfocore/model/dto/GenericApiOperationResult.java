package com.pelnonix.schoolinfocore.model.dto;

/**
 * An operation result that also carries a payload.
 */
public class GenericApiOperationResult<T> extends ApiOperationResult {

    private T result;

    public T getResult() {
        return result;
    }
}
