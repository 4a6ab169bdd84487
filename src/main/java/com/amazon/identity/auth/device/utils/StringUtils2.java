package com.amazon.identity.auth.device.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class StringUtils2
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
}
