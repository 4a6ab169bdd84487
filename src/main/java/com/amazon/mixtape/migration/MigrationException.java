package com.amazon.mixtape.migration;

/**
 * A migration of an account's metadata failed.
 */
public class MigrationException extends Exception {
    public MigrationException(final String detailMessage) {
        super(detailMessage);
    }

    public MigrationException(final String detailMessage, final Throwable cause) {
        super(detailMessage, cause);
    }
}
