package com.amazon.identity.auth.device.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class StringUtils
{

    /**
     * Joins a collection of String
     *
     * @return concatenated String or null if the collection is null
     */
    public static String join(final String delimiter, final Collection<String> tokens)
    {
        // A null collection gives null and an empty one gives "".
        return tokens == null ? null : TextUtils.join(delimiter, tokens);
    }

    /**
     * Splits a String into a Set of Strings
     *
     * @return Set of Strings
     */
    public static Set<String> splitToSet(final String s, final String delimiter)
    {
        // The delimiter is a regex. Empty or null input gives an empty set, and duplicate tokens
        // collapse to one entry.
        final String[] split = TextUtils.isEmpty(s) ? new String[0] : TextUtils.split(s, delimiter);
        return new HashSet<String>(Arrays.asList(split));
    }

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
