// Stand-in for the sign-in service SDK's MAPApplicationInformationQueryer (sign-in service machinery): the
// stand-in knows no other sign-in apps on the device, so it lists no records.
package com.amazon.identity.auth.device.framework;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class MAPApplicationInformationQueryer {
    private MAPApplicationInformationQueryer() {
    }

    public static MAPApplicationInformationQueryer getInstance(Context context) {
        return new MAPApplicationInformationQueryer();
    }

    public List<ApplicationRecord> getCurrentPackageRecords() {
        return Collections.emptyList();
    }
}
