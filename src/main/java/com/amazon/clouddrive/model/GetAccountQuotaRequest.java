/*
 * A request with no fields, so any instance can stand for any other.
 */
package com.amazon.clouddrive.model;

/**
 * Reads the account's storage quota (GET account/quota).
 */
public final class GetAccountQuotaRequest implements CloudDriveRequest {

    @java.lang.Override()
    public int hashCode() {
        // Every instance equals every other, so a constant hash stays consistent with equals.
        return 1;
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof GetAccountQuotaRequest && compareTo((GetAccountQuotaRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        // Another request class gives 1, null gives -1, and any instance of this class gives 0.
        if (!(v instanceof GetAccountQuotaRequest))    return 1;
        return 0;
    }
}
