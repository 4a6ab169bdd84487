package com.amazon.clouddrive.service.model;

/**
 * The answer to an account setup.
 */
public class SetupAccountResponse extends CloudDriveResponse {
}
