/*
 * Extends MAPInformationProvider without adding or overriding anything, so it keeps the inherited
 * behavior.
 */
package com.amazon.drive.identity;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class DriveMAPInformationProvider extends MAPInformationProvider {
}
