/*
 * Hands out cached credentials for the device and for each account, rebuilding an entry once it is
 * missing or reports itself invalid. getForAccount sends a null key or a device-account key to
 * getDefault; other keys go through a per-account map filled from CredentialsFactory. Both public
 * methods are static synchronized, so cache checks and refills never interleave.
 */
package com.amazon.identity.auth.device.credentials;

import android.content.Context;

import com.amazon.identity.auth.accounts.AmazonAccountManager;
import com.amazon.identity.auth.device.storage.DataStorageHolder;

import java.util.HashMap;
import java.util.Map;

public final class CredentialsManager {
    private static Credentials defaultCredentials;

    /**
     * Returned when the factory yields nothing for an account; it holds no key data but counts as
     * valid, and it is never cached, so later calls retry the factory.
     */
    private static final Credentials FALLBACK = new Credentials() {
        @Override
        public final String getPrivateKeyData() {
            return null;
        }

        @Override
        public final String getKeyAlias() {
            return null;
        }

        @Override
        public final boolean isValid() {
            return true;
        }
    };

    /**
     * Per-account cache keyed by dataKey; only factory-built credentials enter it, and an entry
     * found invalid is replaced on the next lookup.
     */
    private static Map<String, Credentials> credentialsByAccount = new HashMap<String, Credentials>();

    public static synchronized Credentials getDefault(Context context) {
        Context appContext = context.getApplicationContext();

        if (isUsable(defaultCredentials)) {
            return defaultCredentials;
        }

        // A stale or absent default is rebuilt: factory first, then DeviceCredentials if the
        // factory returns null.
        defaultCredentials = CredentialsFactory.createDefault(appContext);
        if (defaultCredentials == null) {
            defaultCredentials = new DeviceCredentials(new DataStorageHolder(appContext).mContext);
        }

        return defaultCredentials;
    }

    public static synchronized Credentials getForAccount(Context context, String dataKey) {
        Context appContext = context.getApplicationContext();

        AmazonAccountManager accountManager = new AmazonAccountManager(context);

        if (dataKey == null || accountManager.isDeviceAccount(dataKey))
        {
            return getDefault(context);
        }

        Credentials result = credentialsByAccount.get(dataKey);

        if (isUsable(result)) {
            return result;
        }

        result = CredentialsFactory.createForAccount(appContext, dataKey);
        if (result == null) {
            result = FALLBACK;
        } else {
            credentialsByAccount.put(dataKey, result);
        }

        return result;
    }

    private static boolean isUsable(Credentials credentials) {
        return credentials != null && credentials.isValid();
    }
}
