/*
 * Result of a deregistration call; error stays null unless an error was reported.
 */
package com.amazon.identity.kcpsdk.auth;

public final class DeregisterDeviceResponse {
    public DeregisterDeviceError error;

    public DeregisterDeviceResponse() {
    }
}
