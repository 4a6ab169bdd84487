/*
 * Holds an account's directedId, display name and attributes; the fields cannot be reassigned, but
 * the two-argument constructor gives a fresh mutable empty attribute map.
 */
package com.amazon.identity.auth.device.storage;

import java.util.HashMap;
import java.util.Map;

public final class AccountRecord {
    public final String directedId;
    public final String displayName;
    public final Map<String, String> attributes;

    AccountRecord(final String directedId, final String displayName) {
        this(directedId, displayName, new HashMap<String, String>());
    }

    /**
     * Keeps the given map by reference, with no null check.
     */
    AccountRecord(final String directedId, final String displayName, final Map<String, String> attributes) {
        this.directedId = directedId;
        this.displayName = displayName;
        this.attributes = attributes;
    }
}
