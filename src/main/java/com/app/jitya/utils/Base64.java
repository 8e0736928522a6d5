package com.app.jitya.utils;

/**
 * The app's own Base64 text encoder. Unlike android.util.Base64 with DEFAULT flags, the text has
 * no line breaks, so it can be sent as one form field.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
