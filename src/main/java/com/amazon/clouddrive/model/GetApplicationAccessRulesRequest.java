/*
 * A request with no fields; every instance equals every other.
 */
package com.amazon.clouddrive.model;

/**
 * Reads the node actions the service allows this application.
 */
public final class GetApplicationAccessRulesRequest implements CloudDriveRequest {

    @java.lang.Override()
    public int hashCode() {
        // A constant hash stays consistent with equals because all instances are equal.
        return 1;
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof GetApplicationAccessRulesRequest && compareTo((GetApplicationAccessRulesRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        // null gives -1, another request class gives 1, and any instance of this class gives 0.
        if (!(v instanceof GetApplicationAccessRulesRequest))    return 1;
        return 0;
    }
}
