/*
 * Wraps a nullable version number; isValid accepts only non-null values of zero or greater.
 */
package com.amazon.identity.kcpsdk.common;

/**
 * A device software version number.
 */
public final class SoftwareVersion {
    public final Long version;

    public SoftwareVersion(Long version) {
        this.version = version;
    }

    public boolean isValid() {
        return version != null && version >= 0;
    }
}
