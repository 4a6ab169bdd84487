/*
 * Declares an empty final class with no members or behavior.
 */
package com.amazon.identity.auth.device.framework;

public final class FrameworkStub {
}
