/*
 * Makes sure the sync account for the current MAP account is registered with the Android
 * AccountManager, and returns it for use in sync requests.
 */
package com.amazon.drive.cds;

import android.content.Context;
import android.util.Log;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.mixtape.account.AccountContextFactory;

public final class SyncAccount {
    private static final String TAG = SyncAccount.class.toString();

    /**
     * Create an account to be used for sync.
     */
    public static android.accounts.Account createSyncAccount(final Context context) {
        final String accountType = context.getString(R.string.mixtape_account_type);
        final String syncAccountName =
                ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
        // The account object comes from the mixtape account context for the current MAP account
        // name, under the account type read from resources.
        final android.accounts.Account account =
                AccountContextFactory.getContextForAccountId(context.getApplicationContext(), syncAccountName)
                        .getSyncAccount(accountType);

        final android.accounts.AccountManager accountManager =
                (android.accounts.AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        boolean accountExists = false;
        for (final android.accounts.Account account1 : accountManager.getAccountsByType(
                context.getString(R.string.mixtape_account_type))) {
            // With |= the loop scans every account of the type, and accountExists stays true once
            // any one matches.
            accountExists |= account1.equals(account);
        }

        if (!accountExists) {
            // The account is added with no password and no extras. A failure is only logged, and
            // the same account is still returned.
            if (!accountManager.addAccountExplicitly(account, null, null)) {
                Log.e(TAG, "Failed to add account.");
            }
        }

        return account;
    }
}
