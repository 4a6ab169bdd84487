package com.amazon.mixtape.service;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;

public class MixtapeSyncAdapter extends AbstractThreadedSyncAdapter {
    private final AccountSync mAccountSync;

    /**
     * Creates a new instance of the sync adapter, proxying to the provided account sync adapter
     * @param context the context to provide
     * @param accountSync the account sync implementation
     * @return an API-level-correct implementation of the sync adapter
     */
    public static MixtapeSyncAdapter createInstance(Context context, AccountSync accountSync) {
        // The constructor that takes allowParallelSyncs exists only from API 11. Newer devices
        // always allow parallel syncs, and older ones use the two-argument form without that
        // option.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? new MixtapeSyncAdapter(context, accountSync, true)
                : new MixtapeSyncAdapter(context, accountSync);
    }

    private MixtapeSyncAdapter(Context context, AccountSync accountSync) {
        // true asks the framework to initialize the adapter automatically.
        super(context, true);
        mAccountSync = accountSync;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private MixtapeSyncAdapter(Context context, AccountSync accountSync, boolean allowParallelSyncs) {
        super(context, true, allowParallelSyncs);
        mAccountSync = accountSync;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Only the account and authority are passed on; extras, the provider and syncResult are
        // not used here.
        mAccountSync.onPerformSync(account, authority);
    }
}
