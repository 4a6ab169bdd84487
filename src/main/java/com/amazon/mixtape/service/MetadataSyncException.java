package com.amazon.mixtape.service;

/**
 * This exception type covers any errors that arise in mixtape.
 */
@SuppressWarnings({"PMD.AvoidThrowingRawExceptionTypes", "PMD.CommentRequired"})
public class MetadataSyncException extends Exception {

    public MetadataSyncException(final String detailMessage) {
        super(detailMessage);
    }

    // Keeps the underlying failure as the cause so the log shows its origin.
    public MetadataSyncException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

}
