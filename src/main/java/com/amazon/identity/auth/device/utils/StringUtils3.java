package com.amazon.identity.auth.device.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils3
{
    // A null string is not treated as empty here, unlike isBlank.
    public static boolean isEmpty(final String s) {
        return s != null && s.length() == 0;
    }
    
    public static boolean isBlank(final String s) {
        // Null and whitespace-only strings both count as blank.
        return s == null || s.trim().length() == 0;
    }
    
    public static byte[] toUtf8Bytes(final String s) {
        try {
            return s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            // The Java platform always supports UTF-8, so this is not expected to throw.
            throw new RuntimeException(ex);
        }
    }
    
    public static String sha256Hex(final String s) throws NoSuchAlgorithmException {
        final byte[] utf8Bytes = toUtf8Bytes(s);
        final MessageDigest instance = MessageDigest.getInstance("SHA-256");
        instance.update(utf8Bytes);
        final byte[] digest = instance.digest();
        final StringBuilder sb = new StringBuilder(digest.length * 2);
        for (int length = digest.length, i = 0; i < length; ++i) {
            // Masking gives 0..255, so each byte becomes exactly two uppercase hex digits; a
            // 32-byte SHA-256 digest yields 64 characters.
            sb.append(String.format("%02X", digest[i] & 0xFF));
        }
        return sb.toString();
    }
}
