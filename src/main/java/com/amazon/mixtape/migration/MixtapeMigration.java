/*
 * Builds an Intent for the given service class, carrying the authority and the account as extras,
 * then starts that service. The class only holds this one static method.
 */
package com.amazon.mixtape.migration;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a {@link MixtapeMigrationService} for an account's pending migrations.
 */
public final class MixtapeMigration {

    private MixtapeMigration() {
    }

    public static void startMigration(final Context context,
                                      final Class<? extends MixtapeMigrationService> serviceClass,
                                      final Account account, final String authority) {
        final Intent intent = new Intent(context, serviceClass);
        intent.putExtra("com.amazon.mixtape.migration.AUTHORITY", authority);
        intent.putExtra("com.amazon.mixtape.migration.ACCOUNT", account);
        context.startService(intent);
    }
}
