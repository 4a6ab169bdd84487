package com.amazon.mixtape.provider;

import android.net.Uri;

/**
 * Thrown when a URI matches no table of the provider.
 */
public class UnknownUriException extends IllegalArgumentException {
    public UnknownUriException(final Uri uri) {
        super("Unknown URI: " + uri);
    }
}
