/*
 * Holds the applicationId and eTag every request may send, and defines equality, hashing and
 * ordering on those two values through ObjectComparator.
 */
package com.amazon.clouddrive.service.model;

import com.amazon.clouddrive.model.ObjectComparator;

/**
 * Base of the requests: the values every request may send.
 */
public abstract class CloudDriveRequest implements Comparable<CloudDriveRequest> {
    private String applicationId;
    private String eTag;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(final String applicationId) {
        this.applicationId = applicationId;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(final String eTag) {
        this.eTag = eTag;
    }

    @Override
    public int hashCode() {
        return ObjectComparator.hash(applicationId, eTag);
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal exactly when compareTo returns 0, so a subclass that overrides compareTo also
        // changes equality.
        return obj == this || obj instanceof CloudDriveRequest && compareTo((CloudDriveRequest) obj) == 0;
    }

    @Override
    public int compareTo(final CloudDriveRequest that) {
        // Null orders after any request.
        if (that == null) {
            return -1;
        }
        final int result = ObjectComparator.compare(applicationId, that.applicationId);
        // applicationId decides first; eTag only breaks ties.
        return result != 0 ? result : ObjectComparator.compare(eTag, that.eTag);
    }
}
