/*
 * Wraps the support library file provider so query results always include a _data column. It
 * copies the rows of the parent query into an in-memory cursor, appending that column when it is
 * absent.
 */
package com.amazon.drive.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

public class FileProvider extends android.support.v4.content.FileProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

        String[] columns = cursor.getColumnNames();
        int nColumns = columns.length;

        boolean hasData = false;
        for (String column : columns) {
            if ("_data".equals(column)) {
                hasData = true;
                break;
            }
        }

        // Without _data, the column array grows by one and the new last name is _data; with it,
        // the original columns are reused as they are.
        String[] tmpCols = hasData ? columns : Arrays.copyOf(columns, columns.length + 1);
        if (!hasData) {
            tmpCols[columns.length] = "_data";
        }

        final int nCount = cursor.getCount();
        // create a cursor with the same number of rows and
        // the new column and the columns from super
        final MatrixCursor matrixCursor = new MatrixCursor(tmpCols, nCount);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            MatrixCursor.RowBuilder row = matrixCursor.newRow();

            // Only the parent's nColumns values are copied, as strings, so an appended _data
            // column gets no value in any row; an empty result skips the loop.
            for (int i = 0; i < nColumns; i++) {
                row.add(cursor.getString(i));
            }

            cursor.moveToNext();
        }

        // The parent cursor is closed once copied, and callers receive only the matrix cursor.
        cursor.close();
        return matrixCursor;
    }
}
