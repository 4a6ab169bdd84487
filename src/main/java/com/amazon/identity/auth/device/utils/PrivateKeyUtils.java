/*
 * Builds an RSA private key from base64 text holding PKCS#8 bytes. Callers handle null input, bad
 * base64 and a spec the key factory rejects through one checked InvalidKeySpecException.
 */
package com.amazon.identity.auth.device.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public final class PrivateKeyUtils {
    private PrivateKeyUtils() {
    }

    /** Reads a base64 PKCS#8 RSA private key. */
    public static PrivateKey getPrivateKey(String keyData) throws InvalidKeySpecException {
        if (keyData == null) {
            throw new InvalidKeySpecException("No key data");
        }
        try {
            final byte[] bytes = Base64.decode(keyData, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes));
        } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
            throw new InvalidKeySpecException(e);
        }
    }
}
