/*
 * Checked exception for metadata sync failures, carrying a message and optionally the underlying
 * cause.
 */
package com.amazon.mixtape.sync;

public class MetadataSyncException extends Exception {

	public MetadataSyncException(final String detailMessage) {
		super(detailMessage);
	}

	public MetadataSyncException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}
}
