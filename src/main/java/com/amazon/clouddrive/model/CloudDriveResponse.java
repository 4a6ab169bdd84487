package com.amazon.clouddrive.model;

/**
 * Base of every response the client reads. Responses are ordered and compared field by field.
 */
public interface CloudDriveResponse extends Comparable<CloudDriveResponse> {
}
