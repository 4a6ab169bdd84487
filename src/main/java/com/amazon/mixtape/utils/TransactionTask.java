package com.amazon.mixtape.utils;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Work that {@link TransactionExecutor} runs inside one transaction.
 */
public interface TransactionTask {
    void execute(SQLiteDatabase database) throws SQLException, InterruptedException;
}
