/*
 * Formats a locale as a BCP 47 language tag through Locale.toLanguageTag.
 */
package com.amazon.identity.kcpsdk.common;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** e.g. Locale.JAPAN gives "ja-JP". */
    public static String toLanguageTag(Locale locale) {
        return locale.toLanguageTag();
    }
}
