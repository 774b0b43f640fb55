package com.drarenor.app.service.restful;

/**
 * Stand-in for the platform's request object: the JSON body the host received.
 */
public class DWRestfulRequest {

    private final String requestBody;

    public DWRestfulRequest(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getRequestBody() {
        return requestBody;
    }
}
