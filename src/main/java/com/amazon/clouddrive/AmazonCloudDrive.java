/*
 * Declares the base client interface, whose one call fetches an application's access rules and may
 * throw CloudDriveException or InterruptedException; AmazonCloudDriveExtended builds on it.
 */
package com.amazon.clouddrive;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.model.GetApplicationAccessRulesRequest;
import com.amazon.clouddrive.model.GetApplicationAccessRulesResponse;

/**
 * The storage service's calls.
 */
public interface AmazonCloudDrive {

    GetApplicationAccessRulesResponse getApplicationAccessRules(GetApplicationAccessRulesRequest request)
            throws CloudDriveException, InterruptedException;
}
