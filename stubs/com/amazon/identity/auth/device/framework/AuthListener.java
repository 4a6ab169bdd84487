// Stand-in for the sign-in service SDK's AuthListener (sign-in service machinery, opaque here). The SDK passes it
// where a MetricsTracker is taken, so it is one.
package com.amazon.identity.auth.device.framework;

public interface AuthListener extends MetricsTracker {
}
