package com.amazon.clouddrive.service.model;

/**
 * The answer to a restore.
 */
public class RestoreResponse extends CloudDriveResponse {
}
