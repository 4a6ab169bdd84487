package com.amazon.mixtape.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manages client-local enum tables that provide a service-stored integer mapping to a string value.
 */
public final class ServiceEnumManager implements Closeable {

    /**
     * A database to persist service enums to.
     */
    final private SQLiteDatabase mDatabase;

    /**
     * The name of the table to store object/enum pairs in. This can be anything unique to other
     * enum tables.
     */
    final private String mTableName;

    /**
     * An array of 2 columns: the ID (0) and the object's name (1).
     */
    final private String[] mColumns;

    /**
     * An insert statement for storing enums.
     */
    final private SQLiteStatement mInsertStatement;

    /**
     * A hash map of friendly-named objects to their service-vended IDs.
     */
    private Map<String, Long> mIds;

    /**
     * Create a new service enum manager
     *
     * @param database  a database to interact with
     * @param tableName a unique table name for this specific enum type
     * @param nameCol   the service's vended name for the column defining the enum type
     */
    public ServiceEnumManager(final SQLiteDatabase database, final String tableName, final String nameCol) {
        mDatabase = database;
        mTableName = tableName;

        // Populate the column array
        mColumns = new String[2];
        // Order matters: initializeMapping reads the ID from index 0 and the name from index 1.
        mColumns[0] = "_id";
        mColumns[1] = nameCol;

        // Precompile the insert statement
        mInsertStatement = database.compileStatement("INSERT INTO " + tableName + " (" + nameCol +
                                                     ") VALUES (?);");

        // Allocate resources
        mIds = new LinkedHashMap<>();
    }

    /**
     * Initialize the name-to-ID mappings for the given enum table.
     *
     * @throws SQLException if there are errors
     */
    public final void initializeMapping()
            throws SQLException {
        // Clearing first makes the map mirror the table exactly, so a reload drops names no longer
        // stored.
        mIds.clear();

        final Cursor cursor = mDatabase.query(mTableName, mColumns, null, null, null, null, null);
        if (cursor == null)
            throw new SQLException("Failed to open cursor to initialize service enum mapping: " +
                                   mTableName);

        try {
            // On an empty table the cursor is already after the last row, so the loop is skipped
            // and the map stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // If two rows share a name, the later row's ID replaces the earlier one.
                mIds.put(cursor.getString(1), cursor.getLong(0));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Get the service-vended integer object type mapped to the given string, inserting a new
     * enum row if the string is not yet known.
     *
     * @param s the model object's name (e.g. "Sonata")
     * @return the service-vended integer ID
     */
    public final long getId(final String s) {
        // This uses containsKey because a null name can be a cached key, and get alone could not
        // tell it from a missing name.
        if (mIds.containsKey(s)) {
            return mIds.get(s);
        } else {
            if (s == null) {
                mInsertStatement.bindNull(1);
            } else {
                mInsertStatement.bindString(1, s);
            }

            // executeInsert returns -1 on failure, so any non-positive row ID is treated as an
            // error.
            final long newEnum = mInsertStatement.executeInsert();
            // Bindings are cleared so the reused statement carries no value into the next insert.
            mInsertStatement.clearBindings();

            if (newEnum <= 0)
                throw new android.database.SQLException("Failed to insert service enum: " + s);

            mIds.put(s, newEnum);
            return newEnum;
        }
    }

    @Override
    public final void close() {
        // Only the compiled statement is released; the database stays open for its owner.
        mInsertStatement.close();
    }
}
