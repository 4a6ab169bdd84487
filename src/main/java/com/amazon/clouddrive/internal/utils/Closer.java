package com.amazon.clouddrive.internal.utils;

import java.io.Closeable;
import java.io.IOException;

public final class Closer {

    private Closer() {
    }

    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                // Nothing left to do with a stream that failed to close.
            }
        }
    }
}
