/*
 * Decides once, when the class loads, whether two marker classes can be loaded, and caches that as
 * the unit-test flag. Each query combines the cached flag with MAPInit's functional-test check.
 */
package com.amazon.identity.auth.device.utils;

import com.amazon.identity.auth.device.api.MAPInit;

public final class UnitTestDetector
{
    private static final String TAG;
    private static final boolean runningInUnitTest;
    
    static {
        TAG = UnitTestDetector.class.getName();
        // TAG is assigned first because detectUnitTest logs with it.
        runningInUnitTest = detectUnitTest();
    }
    
    private UnitTestDetector() {
    }
    
    public static boolean isUnitTestMode() {
        // A functional test run turns unit-test mode off even when the markers are present.
        return UnitTestDetector.runningInUnitTest && !MAPInit.isRunningInFunctionalTest();
    }
    
    private static boolean detectUnitTest() {
        try {
            // Both classes must load; the first missing one throws, and the result is false.
            Class.forName("android.test.mock.MockContext");
            Class.forName("com.amazon.identity.auth.unittest.IsRunningInUnitTest");
            AppLog.log(UnitTestDetector.TAG, "Is running in unit test!");
            return true;
        }
        catch (ClassNotFoundException ex) {
            return false;
        }
    }
}
