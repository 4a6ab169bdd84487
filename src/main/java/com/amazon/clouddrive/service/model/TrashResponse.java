package com.amazon.clouddrive.service.model;

/**
 * The answer to a move to the trash.
 */
public class TrashResponse extends CloudDriveResponse {
}
