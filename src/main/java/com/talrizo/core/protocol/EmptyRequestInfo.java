package com.talrizo.core.protocol;

/**
 * The same local-answer response as com.talrizo.core.api.EmptyRequestInfo, under the name this
 * package's callers import.
 */
public class EmptyRequestInfo extends com.talrizo.core.api.EmptyRequestInfo {
}
