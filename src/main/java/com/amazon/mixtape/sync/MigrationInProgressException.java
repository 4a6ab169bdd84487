/*
 * Subtype of MetadataSyncException, so handlers catching that base type also catch it.
 */
package com.amazon.mixtape.sync;

public class MigrationInProgressException extends MetadataSyncException {

    public MigrationInProgressException(final String detailMessage) {
        super(detailMessage);
    }
}
