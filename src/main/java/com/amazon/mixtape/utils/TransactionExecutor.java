package com.amazon.mixtape.utils;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.sql.SQLException;

/**
 * Runs a task inside a transaction on a SQLiteDatabase. The transaction is only marked
 * successful if the task completes without throwing.
 */
public final class TransactionExecutor {
    /** The database this class makes transactions on. */
    private final SQLiteDatabase mDatabase;

    /**
     * Controls transactions to a SQLiteDatabase.
     * @param database
     */
    public TransactionExecutor(final SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * Begins and completes a transaction in the present thread, causing the input task to be run
     * against the database.
     *
     * @param transactionTask Operation on the database run in the transaction.
     * @throws SQLException When the underlying datastore could not function normally.
     */
    public final void execute(final TransactionTask transactionTask) throws SQLException, InterruptedException {
        // Non-exclusive mode lets other connections keep reading during the transaction. Older
        // platforms lack it and fall back to an exclusive transaction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mDatabase.beginTransactionNonExclusive();
        }
        else {
            mDatabase.beginTransaction();
        }
        try {
            transactionTask.execute(mDatabase);
            // Reached only if the task returns normally. Otherwise endTransaction in the finally
            // block rolls back the work.
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }
}
