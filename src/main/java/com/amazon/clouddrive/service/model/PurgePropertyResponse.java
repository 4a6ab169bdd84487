package com.amazon.clouddrive.service.model;

/**
 * The answer to a property deletion.
 */
public class PurgePropertyResponse extends CloudDriveResponse {
}
