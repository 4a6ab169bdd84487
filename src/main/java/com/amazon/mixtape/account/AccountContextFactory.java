package com.amazon.mixtape.account;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.mixtape.database.AccountsDatabaseHelper;
import com.amazon.mixtape.database.MetadataDatabaseHelper;
import com.amazon.mixtape.sync.MetadataSyncException;
import com.amazon.mixtape.utils.LazyWithParam;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands out one {@link AccountContext} (database, metadata lock and sync account) per account id.
 */
public final class AccountContextFactory {

    /** The shared database of accounts and metrics. */
    public static final LazyWithParam<AccountsDatabaseHelper, Context> ACCOUNTS_DATABASE_HELPER =
            new LazyWithParam<AccountsDatabaseHelper, Context>() {
                @Override
                public AccountsDatabaseHelper instantiateItem(final Context context) {
                    return new AccountsDatabaseHelper(context.getApplicationContext());
                }
            };

    private static final Map<String, AccountContext> CONTEXTS = new HashMap<String, AccountContext>();

    private AccountContextFactory() {
    }

    /**
     * Work done on an account's metadata database while no other metadata task of that account runs.
     */
    public interface MetadataTask {
        void run(SQLiteDatabase metadataDatabase)
                throws CloudDriveException, MetadataSyncException, InterruptedException;
    }

    /**
     * Returns the account's context, recording the account in the accounts database the first time.
     */
    public static AccountContext getContextForAccountId(final Context context, final String accountId) {
        synchronized (CONTEXTS) {
            AccountContext accountContext = CONTEXTS.get(accountId);
            // Contexts belong to one application instance; another instance gets its own.
            if (accountContext == null || accountContext.mContext != context.getApplicationContext()) {
                final ContentValues values = new ContentValues();
                values.put("name", accountId);
                ACCOUNTS_DATABASE_HELPER.get(context).getWritableDatabase()
                        .insertWithOnConflict("accounts", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                accountContext = new AccountContext(context.getApplicationContext(), accountId);
                CONTEXTS.put(accountId, accountContext);
            }
            return accountContext;
        }
    }

    /**
     * Returns the context of the sync account's account id, or null when that account has no
     * metadata yet.
     */
    public static AccountContext getContextForAccount(final Context context, final Account account) {
        final long known = DatabaseUtils.queryNumEntries(
                ACCOUNTS_DATABASE_HELPER.get(context).getReadableDatabase(), "accounts", "name = ?",
                new String[] {account.name});
        return known == 0 ? null : getContextForAccountId(context, account.name);
    }

    /**
     * One account's metadata database and the lock that serialises the tasks run on it.
     */
    public static final class AccountContext {
        private final Context mContext;
        private final String mAccountId;
        private final MetadataDatabaseHelper mDatabaseHelper;
        private final ReentrantLock mMetadataLock = new ReentrantLock();

        AccountContext(final Context context, final String accountId) {
            mContext = context;
            mAccountId = accountId;
            mDatabaseHelper = new MetadataDatabaseHelper(context, accountId);
        }

        public SQLiteDatabase getWritableDatabase() {
            return mDatabaseHelper.getWritableDatabase();
        }

        /**
         * Runs the task once no other metadata task of this account is running.
         */
        public void runInMetadataContext(final MetadataTask task)
                throws CloudDriveException, MetadataSyncException, InterruptedException {
            mMetadataLock.lockInterruptibly();
            try {
                task.run(getWritableDatabase());
            } finally {
                mMetadataLock.unlock();
            }
        }

        public MetadataStore createMetadataStore(final String authority) {
            return new MetadataStore(mContext, authority, mAccountId, getWritableDatabase());
        }

        /** The Android account that the sync framework syncs this account under. */
        public Account getSyncAccount(final String accountType) {
            return new Account(mAccountId, accountType);
        }
    }
}
