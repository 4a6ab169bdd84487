package com.amazon.clouddrive.model;

/**
 * Base of every request the client sends. Requests are ordered and compared field by field.
 */
public interface CloudDriveRequest extends Comparable<CloudDriveRequest> {
}
