/*
 * Encodes text as UTF-8 bytes and passes null through as null.
 */
package com.dravovik.crashsight.proguard;

import java.nio.charset.StandardCharsets;

public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] toBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
