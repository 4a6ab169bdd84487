/*
 * Maps a transform name to its operation path, giving an absent Optional for any name not in the
 * table.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.utils.Optional;

import java.util.HashMap;
import java.util.Map;

class TransformUtils {

    /**
     * Both entries map to the same path; lookups are case-sensitive, and a null name also gives
     * absent.
     */
    private static final Map<String, String> TRANSFORM_TO_OPERATION_MAP = new HashMap<String, String>() {{
        put("DOCUMENT_CONVERSION", "/alt/pdf");
        put("PDF", "/alt/pdf");
    }};

    public static Optional<String> getOperationPath(String transform) {
        String operationPath = TRANSFORM_TO_OPERATION_MAP.get(transform);
        return (operationPath != null) ? Optional.of(operationPath) : Optional.<String>absent();
    }

}
