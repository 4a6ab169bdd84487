package com.amazon.clouddrive.service.model;

/**
 * The answer to a node deletion.
 */
public class PurgeNodeResponse extends CloudDriveResponse {
}
