/*
 * Holds the account's quota reply and compares replies by quota, then available, then
 * lastCalculated.
 */
package com.amazon.clouddrive.model;

/**
 * The account's storage, JSON {"quota": bytes, "available": bytes, "lastCalculated": date}.
 */
public final class GetAccountQuotaResponse implements CloudDriveResponse {

    /**
     * A primitive, so the value is 0 until set and never null.
     */
    public long quota;

    public long available;

    /**
     * Kept as the text the service sent; no date is parsed from it.
     */
    public java.lang.String lastCalculated;

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(quota, available, lastCalculated);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof GetAccountQuotaResponse && compareTo((GetAccountQuotaResponse) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveResponse v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof GetAccountQuotaResponse))    return 1;
        final GetAccountQuotaResponse that = (GetAccountQuotaResponse) v;
        int ret;
        if ((ret = ObjectComparator.compare(quota, that.quota)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(available, that.available)) != 0)    return ret;
        return ObjectComparator.compare(lastCalculated, that.lastCalculated);
    }
}
