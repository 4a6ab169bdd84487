/*
 * Collects header names and values and copies them onto an HttpURLConnection when writeTo runs, in
 * the order each name was first set.
 */
package com.amazon.clouddrive.internal;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra headers that an operation sets on its connection.
 */
public class RequestPropertyWriterImpl {
    private final Map<String, String> mProperties = new LinkedHashMap<String, String>();

    public void setRequestProperty(final String key, final String value) {
        mProperties.put(key, value);
    }

    /**
     * A key set twice keeps its first position and its last value. A null value is stored but
     * skipped here, so setting null withdraws a header set earlier.
     */
    void writeTo(final HttpURLConnection connection) {
        for (final Map.Entry<String, String> property : mProperties.entrySet()) {
            if (property.getValue() != null) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
        }
    }
}
