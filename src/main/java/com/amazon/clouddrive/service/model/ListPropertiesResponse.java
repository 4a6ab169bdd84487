/*
 * Response holder for a node's properties: data maps each key to its value, and count is a
 * separate primitive that reads as 0 when never set.
 */
package com.amazon.clouddrive.service.model;

import java.util.Map;

/**
 * A node's properties under one owner.
 */
public class ListPropertiesResponse extends CloudDriveResponse {
    private Map<String, String> data;
    private long count;

    public Map<String, String> getData() {
        return data;
    }

    public void setData(final Map<String, String> data) {
        this.data = data;
    }

    public long getCount() {
        return count;
    }

    public void setCount(final long count) {
        this.count = count;
    }
}
