/*
 * Converts text to and from Base64 through UTF-8 bytes with NO_WRAP, so decoding an encoded string
 * returns the original, and null passes through as null.
 */
package com.lantator.www.library.android.common;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64编解码工具类 (UTF-8 text, no line breaks)
 */
public class Base64Utils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String base64Encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * Returns null for null input.
     */
    public static String base64Decode(String text) {
        if (text == null) {
            return null;
        }
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
    }
}
