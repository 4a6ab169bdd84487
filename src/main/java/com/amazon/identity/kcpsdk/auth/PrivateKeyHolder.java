/*
 * Parses the private key from the subclass's key data on first request and caches it under a lock,
 * so concurrent callers share a single parse.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.auth.device.utils.AppLog;
import com.amazon.identity.auth.device.utils.PrivateKeyUtils;

import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

public abstract class PrivateKeyHolder {
    private static final String TAG = PrivateKeyHolder.class.getName();
    private final Object[] lock;
    String keyAlias;
    private PrivateKey privateKey;

    public abstract String getKeyAlias();

    public abstract String getPrivateKeyData();

    public PrivateKeyHolder() {
        this.lock = new Object[0];
    }

    public final PrivateKey getPrivateKey() {
        synchronized(this.lock) {
            // A failed parse leaves the field null, so each later call tries parsing again and
            // returns null until the data is valid.
            if (this.privateKey == null) {
                try {
                    this.privateKey = PrivateKeyUtils.getPrivateKey(this.getPrivateKeyData());
                } catch (InvalidKeySpecException e) {
                    AppLog.warn(TAG, "parseKey: Could not parse private key because it was invalid. Error: " + e.getMessage());
                }
            }

            return this.privateKey;
        }
    }
}
