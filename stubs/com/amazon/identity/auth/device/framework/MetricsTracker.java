// Stand-in for the sign-in service SDK's MetricsTracker (sign-in service machinery, opaque here).
package com.amazon.identity.auth.device.framework;

public interface MetricsTracker {
}
