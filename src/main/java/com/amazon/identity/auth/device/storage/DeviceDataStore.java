package com.amazon.identity.auth.device.storage;

import android.accounts.Account;

import java.util.Map;
import java.util.Set;

/**
 * Base class for per-account key/value storage; subclasses decide where and how records are kept.
 */
public abstract class DeviceDataStore
{
    /**
     * A callback interface with a single success method that is called
     * when an operation has completed successfully.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    public abstract void initialize();

    public abstract void setup();

    public abstract String getUserData(final String key, final String mAccountName);

    public abstract void setUserData(final String key, final String value, final String mAccountName);

    public abstract void putPreference(String key, String value);

    @Deprecated
    public abstract void putStringLegacy(final String amazonApplicationID, final String guidKey, final String guidValue);

    public abstract String getPreference(String name, String defaultValue);

    public abstract void putValue(final String accountName, final String key, final String value);

    public abstract String getValue(final String key, final String mAccountName);

    /** A token is kept as one of the account's values, under its token key. */
    public String getToken(final String accountName, final String tokenKey) {
        return getValue(tokenKey, accountName);
    }

    public abstract void storeRecord(final AccountData accountData);

    /**
     * Stores each entry of the map as a key/value pair for the given account.
     * @param accountName - the account name
     * @param values - the key/value pairs to store with the account name
     */
    public final void putAllValues(final String accountName, final Map<String, String> values) {
        // Each entry is a separate putValue call, so a failure part way leaves earlier entries
        // stored. An empty map stores nothing.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            putValue(accountName, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Stores the data for the account as a single record.
     * @param accountName - the account name
     * @param data - the data to store with the account name
     */
    public final void putData(final String accountName, final Map<String, String> data) {
        // Unlike putAllValues, the whole map goes to storeRecord as one AccountData.
        storeRecord(new AccountData(accountName, null, data));
    }

    public abstract boolean tryStoreRecord(String accountName,
                                                  AccountData accountData,
                                                  SuccessCallback callback);

    public abstract void clearAll();

    public abstract void removeAccount(final String amazonApplicationID);


    public abstract Set<String> getKeys();


    public abstract Set<String> getAccounts();


    public abstract Account findAccount(String guidKey);

    public boolean hasAccount(String guidKey) {
        // Exact set membership; getAccounts is called again on every check.
        return this.getAccounts().contains(guidKey);
    }
}
