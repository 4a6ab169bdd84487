// Stand-in for the sign-in service SDK's ApplicationRecord (sign-in service machinery).
package com.amazon.identity.auth.device.framework;

public class ApplicationRecord {
    public Boolean shouldGenerateDeviceData() {
        return null;
    }
}
