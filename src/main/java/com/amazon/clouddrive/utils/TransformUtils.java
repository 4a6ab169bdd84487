package com.amazon.clouddrive.utils;

/**
 * Maps a download transform to the suffix of the node path that serves it.
 */
public final class TransformUtils {

    private TransformUtils() {
    }

    public static Optional<String> getTransformPathSuffix(final String transform) {
        if ("PDF".equals(transform) || "DOCUMENT_CONVERSION".equals(transform)) {
            return Optional.of("/alt/pdf");
        }
        return Optional.absent();
    }
}
