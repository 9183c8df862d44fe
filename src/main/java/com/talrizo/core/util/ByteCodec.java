/*
 * Stateless UTF-8 conversion between text and bytes, where null maps to null in both directions.
 */
package com.talrizo.core.util;

import java.nio.charset.Charset;

/**
 * Turns the text of stored purchase data into the bytes written to disk and back (UTF-8).
 */
public final class ByteCodec {

    /**
     * Looked up once and shared by both methods.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encode(String text) {
        return text != null ? text.getBytes(UTF8) : null;
    }

    /**
     * Null bytes (a missing file) give null.
     */
    public static String decode(byte[] data) {
        return data != null ? new String(data, UTF8) : null;
    }
}
