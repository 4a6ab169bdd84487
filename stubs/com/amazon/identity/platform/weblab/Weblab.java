// Stand-in for the sign-in service SDK's Weblab (sign-in service machinery): server-side experiments. The
// stand-in runs none, so every experiment answers its control treatment C.
package com.amazon.identity.platform.weblab;

public enum Weblab {
    MAP_MSHOP_ANDROID_CSM_METRICS("MAP_MSHOP_ANDROID_CSM_METRICS");

    public final String mName;

    Weblab(String name) {
        mName = name;
    }

    public Treatment getTreatment(String defaultTreatment) {
        return Treatment.C;
    }

    public enum Treatment {
        C, T1, T2, T3
    }
}
