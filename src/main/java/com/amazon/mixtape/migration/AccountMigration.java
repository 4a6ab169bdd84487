package com.amazon.mixtape.migration;

import android.content.Context;

import com.amazon.mixtape.account.AccountContextFactory;

/**
 * An interface defining a migration process to upgrade accounts in an older format.
 */
interface AccountMigration {

    /**
     * Run a migration process.
     *
     * @param context The application context
     * @param accountContext the account context
     * @param authority the account authority
     * @throws MigrationException if a migration error occurred.
     * @throws InterruptedException if the thread was interrupted.
     */
    void migrate(Context context, AccountContextFactory.AccountContext accountContext, String authority)
            throws MigrationException, InterruptedException;
}
