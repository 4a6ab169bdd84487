// Stand-in for the sign-in service SDK's RequestEnvironment (sign-in service machinery, opaque here).
package com.amazon.identity.auth.device.framework;

public class RequestEnvironment {
}
