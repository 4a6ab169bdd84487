package com.amazon.mixtape.utils;

import android.database.Cursor;

/**
 * Tools for closing objects without repeated null checks.
 */
public final class Closer {

    /**
     * Closes the specified cursor if it is not null.
     * @param cursor Cursor to close.
     */
    public static void closeQuietly(final Cursor cursor) {
        // Null is ignored, so callers can close unconditionally in a finally block.
        if (cursor != null) {
            cursor.close();
        }
    }
}
