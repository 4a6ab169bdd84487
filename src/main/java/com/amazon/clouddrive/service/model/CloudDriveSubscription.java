package com.amazon.clouddrive.service.model;

/**
 * A subscription, as listed or changed.
 */
public class CloudDriveSubscription {
}
