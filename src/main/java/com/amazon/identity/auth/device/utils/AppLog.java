/*
 * Static wrappers that map each level onto one android.util.Log call; several are aliases, such as
 * i and info, or error with a throwable and errorWithThrowable.
 */
package com.amazon.identity.auth.device.utils;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's logging front: every call goes to android.util.Log under the caller's tag.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Writes at verbose level, below debug.
     */
    public static void log(String tag, String message) {
        Log.v(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * Formats with Locale.US, so numbers print alike under every device language; the string is
     * built even when warnings are not logged.
     */
    public static void warnFormatted(String tag, String format, Object... args) {
        Log.w(tag, String.format(Locale.US, format, args));
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
