/*
 * Android sync adapter that passes each sync request on to an AccountSync with only the account
 * and authority. The factory picks a constructor by API level. From API 11 it uses the
 * three-argument super constructor, which also sets allowParallelSyncs to true.
 */
package com.amazon.mixtape.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;

public final class MixtapeSyncAdapter extends AbstractThreadedSyncAdapter {
    private final AccountSync mAccountSync;

    /**
     * Use this instead of the constructors, because the three-argument one exists only from API
     * 11.
     */
    public static MixtapeSyncAdapter createInstance(final Context context, AccountSync accountSync) {
        return Build.VERSION.SDK_INT >= 11 ? new MixtapeSyncAdapter(context, accountSync, true) :
                new MixtapeSyncAdapter(context, accountSync);
    }

    private MixtapeSyncAdapter(Context context, AccountSync accountSync) {
        super(context, true);
        this.mAccountSync = accountSync;
    }

    @TargetApi(11)
    private MixtapeSyncAdapter(Context context, AccountSync accountSync, boolean autoInitialize) {
        super(context, autoInitialize, true);
        this.mAccountSync = accountSync;
    }

    @Override
    public final void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider, final SyncResult syncResult) {
        // Extras, provider and syncResult are dropped, so no stats or errors are reported through
        // syncResult.
        mAccountSync.onPerformSync(account, authority);
    }
}
