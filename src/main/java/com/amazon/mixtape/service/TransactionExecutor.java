/*
 * Runs a Runnable inside one SQLite transaction and commits only if it returns normally. An
 * exception skips setTransactionSuccessful, so endTransaction rolls back and the exception
 * propagates.
 */
package com.amazon.mixtape.service;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

class TransactionExecutor {
    private final SQLiteDatabase mDatabase;

    public TransactionExecutor(SQLiteDatabase database) {
        mDatabase = database;
    }

    public void execute(Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Non-exclusive mode is only available from Honeycomb on.
            mDatabase.beginTransactionNonExclusive();
        } else {
            mDatabase.beginTransaction();
        }

        try {
            action.run();
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }
}
