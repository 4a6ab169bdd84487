/*
 * Holds the terms-of-use version that a setup call accepts. SetupAccountRequestSerializer writes
 * it, and equality, hashing and ordering use this one field.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.CloudDriveRequest;
import com.amazon.clouddrive.model.ObjectComparator;

/**
 * Accepts the terms of use (POST account), JSON {"termsOfUse": version}.
 */
public final class SetupAccountRequest implements CloudDriveRequest {

    public String termsOfUse;

    @Override
    public int hashCode() {
        return ObjectComparator.hash(termsOfUse);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this || obj instanceof SetupAccountRequest && compareTo((SetupAccountRequest) obj) == 0;
    }

    /**
     * A null argument gives -1 and another request type gives 1. Otherwise the result is the
     * termsOfUse comparison alone.
     */
    @Override
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof SetupAccountRequest))    return 1;
        final SetupAccountRequest that = (SetupAccountRequest) v;
        int ret;
        return ObjectComparator.compare(termsOfUse, that.termsOfUse);
    }
}
