/*
 * Marks a failed combined answer; the empty constructor leaves every inherited Response field at
 * its default.
 */
package com.talrizo.core.api;

import com.talrizo.core.network.request.Response;

/**
 * Response handed to a callback when a combined answer failed: it has no status code and no body,
 * so isSuccess() is false.
 */
public class FailedRequestInfo extends Response {

    public FailedRequestInfo() {
    }

}
