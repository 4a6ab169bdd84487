package com.amazon.mixtape.utils;

import android.database.Cursor;

/**
 * Class for SQL DB cursor check apis
 */
public class MixtapeCursorUtils {
    private MixtapeCursorUtils() {
        // Throwing stops even reflective calls from creating an instance of this static-only
        // class.
        throw new UnsupportedOperationException("Do not instantiate.");
    }

    /**
     * Returns a Double type column value from the given db cursor
     * @param cursor db cursor
     * @param column column with Double type
     * @return Double type column value
     */
    public static double getDoubleFromCursor(final Cursor cursor, final String column) {
        // The cursor must already be on a row. getColumnIndex gives -1 for an unknown column name,
        // and that index is passed straight to the getter.
        return cursor.getDouble(
                cursor.getColumnIndex(column));
    }

    public static long getLongFromCursor(final Cursor cursor, final String column) {
        return cursor.getLong(
                cursor.getColumnIndex(column));
    }

    public static int getIntFromCursor(final Cursor cursor, final String column) {
        return cursor.getInt(
                cursor.getColumnIndex(column));
    }

    public static String getStringFromCursor(final Cursor cursor, final String column) {
        return cursor.getString(
                cursor.getColumnIndex(column));
    }

    /**
     * There is no boolean getter method for {@link Cursor}.
     * @param cursor db cursor
     * @param column boolean type column
     * @return boolean type column value
     */
    public static boolean getBooleanFromCursor(final Cursor cursor, final String column) {
        // Only a stored value of exactly 1 reads as true; 0, 2 or -1 all read as false.
        return Boolean.valueOf(
                cursor.getLong(
                        cursor.getColumnIndex(column)) == 1);
    }
}
