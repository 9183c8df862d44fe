/*
 * Stands for a successful reply built locally: the constructor sets only the inherited statusCode,
 * to 200, and leaves the rest at defaults.
 */
package com.talrizo.core.api;

import com.talrizo.core.network.request.Response;

/**
 * Response handed to a callback when the answer comes from local data instead of a request: it
 * reads as HTTP 200 with no body.
 */
public class EmptyRequestInfo extends Response {

    public EmptyRequestInfo() {
        statusCode = 200;
    }

}
