package com.drarenor.app.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's per-request context: the HTTP headers of the request the current
 * thread serves.
 */
public class DWServiceContext {

    private static final ThreadLocal<DWServiceContext> CONTEXT = ThreadLocal.withInitial(DWServiceContext::new);

    private Map<String, Object> requestHeader = new HashMap<>();

    public static DWServiceContext getContext() {
        return CONTEXT.get();
    }

    public Map<String, Object> getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(Map<String, Object> requestHeader) {
        this.requestHeader = requestHeader;
    }
}
