package com.talbeto.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The wire encoding of the API: the request's `data` field, and the answer when the request
 * carries `benc: both`, are the UTF-8 text in Base64 without line breaks.
 */
public class Base64DiyCodeHelper {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded.trim(), Base64.NO_WRAP), UTF8);
    }
}
