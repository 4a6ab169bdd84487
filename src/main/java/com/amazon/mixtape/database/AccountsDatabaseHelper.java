/*
 * Creates the shared database file mixtape_accounts.db, with an accounts table of unique names, a
 * metrics table of recorded rows and a view that sums those rows per type, name and error flag.
 * onCreate runs the schema statements in array order, and version 1 has no upgrade step.
 */
package com.amazon.mixtape.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database shared by all accounts: the known accounts and the recorded library metrics.
 */
public class AccountsDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mixtape_accounts.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The view reads from metrics, so it must stay after that table in this array. For example,
     * two EVENT rows for one name, with ids 4 and 9 and counts 1 and 3, fold into one view row
     * with _id 9 and count 4.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)",
            "CREATE TABLE metrics (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL,"
                    + " event_name TEXT, start_time TEXT, count INTEGER, is_error INTEGER, duration REAL)",
            "CREATE VIEW aggregated_metrics AS SELECT MAX(_id) AS _id, type, event_name,"
                    + " MIN(start_time) AS start_time, SUM(count) AS count, is_error,"
                    + " SUM(duration) AS duration FROM metrics GROUP BY type, event_name, is_error"
    };

    public AccountsDatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        for (final String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only one version exists.
    }
}
