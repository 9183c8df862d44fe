/*
 * Defines Marker, an empty nested class with no members.
 */
package com.talrizo.core.service.download;

public class Downloads {
    public static class Marker {
    }
}
