package com.drarenor.http.client.exception;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the platform HTTP client's exception: a call that answered a failing status, with
 * its body.
 */
public class DWHttpFailedException extends RuntimeException {

    private final String entity;

    public DWHttpFailedException(int status, String entity) {
        super("HTTP " + status + ": " + entity);
        this.entity = entity;
    }

    public <T> T getEntity(Class<T> type) throws Exception {
        return type == String.class ? type.cast(entity) : new ObjectMapper().readValue(entity, type);
    }
}
