/*
 * Holds the splash campaign as GetSplashResponseDeserializer fills it from "splashId" and "url".
 * Equality, hashing and ordering use those two fields in that order.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.CloudDriveResponse;
import com.amazon.clouddrive.model.ObjectComparator;

/**
 * The campaign to show, JSON {"splashId", "url"}; an empty url means none.
 */
public final class GetSplashResponse implements CloudDriveResponse {

    public String splashId;

    public String url;

    @Override
    public int hashCode() {
        return ObjectComparator.hash(splashId, url);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this || obj instanceof GetSplashResponse && compareTo((GetSplashResponse) obj) == 0;
    }

    /**
     * Returns the splashId comparison unless it is 0, and otherwise the url comparison. A null
     * argument gives -1 and a response of another type gives 1.
     */
    @Override
    public int compareTo(final CloudDriveResponse v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof GetSplashResponse))    return 1;
        final GetSplashResponse that = (GetSplashResponse) v;
        final int ret = ObjectComparator.compare(splashId, that.splashId);
        return ret != 0 ? ret : ObjectComparator.compare(url, that.url);
    }
}
