/*
 * Hashes bytes with MD5 and renders the 16-byte digest as 32 lower-case hex characters, two per
 * byte.
 */
package com.talbeto.common.utils;

import java.security.MessageDigest;

public class MyMd5 {

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String encryptionMD5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions are wrapped as unchecked, so callers need no handler.
            throw new IllegalStateException(e);
        }
    }
}
