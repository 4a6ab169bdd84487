/*
 * Holds the device type and language for a splash lookup. Equality, hashing and ordering all use
 * deviceType, then language.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.CloudDriveRequest;
import com.amazon.clouddrive.model.ObjectComparator;

/**
 * Asks for the campaign to show (GET account/splash); the language goes in Accept-Language.
 */
public final class GetSplashRequest implements CloudDriveRequest {

    /**
     * Both fields are public and mutable, so changing one after the request is in a hash set
     * changes its hash.
     */
    public String deviceType;

    /** A language tag such as "en-US". */
    public String language;

    @Override
    public int hashCode() {
        return ObjectComparator.hash(deviceType, language);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this || obj instanceof GetSplashRequest && compareTo((GetSplashRequest) obj) == 0;
    }

    /**
     * Compares deviceType first and looks at language only on a tie. A null argument gives -1 and
     * another request type gives 1.
     */
    @Override
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof GetSplashRequest))    return 1;
        final GetSplashRequest that = (GetSplashRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(deviceType, that.deviceType)) != 0)    return ret;
        return ObjectComparator.compare(language, that.language);
    }
}
