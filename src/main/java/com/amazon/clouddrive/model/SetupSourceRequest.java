/*
 * Carries the source registration data: four values that the constructor requires and fixes, and
 * four optional device details that the caller sets afterwards on public fields. All eight take
 * part in hashCode, equals and compareTo, so two requests are equal only when every value matches
 * or both sides are null.
 */
package com.amazon.clouddrive.model;

/**
 * Registers this device as an upload source (POST account/source).
 */
public final class SetupSourceRequest implements CloudDriveRequest {

    public final java.lang.String sourceApplicationName;

    public final java.lang.String sourceVersion;

    public final java.lang.String deviceClass;

    public final java.lang.String devicePlatform;

    /**
     * The optional fields start null. ObjectComparator treats two nulls as equal and puts a null
     * before any string.
     */
    public java.lang.String deviceSerialNumber;

    public java.lang.String deviceFriendlyName;

    public java.lang.String deviceModel;

    public java.lang.String osVersion;

    public SetupSourceRequest(final java.lang.String sourceApplicationName, final java.lang.String sourceVersion,
            final java.lang.String deviceClass, final java.lang.String devicePlatform) {
        this.sourceApplicationName = sourceApplicationName;
        this.sourceVersion = sourceVersion;
        this.deviceClass = deviceClass;
        this.devicePlatform = devicePlatform;
    }

    @java.lang.Override()
    public int hashCode() {
        // The hash is a plain sum of the eight string hashes plus 1, so it does not depend on
        // which field holds which string.
        return ObjectComparator.hash(sourceApplicationName, sourceVersion, deviceClass, devicePlatform, deviceSerialNumber, deviceFriendlyName, deviceModel, osVersion);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof SetupSourceRequest && compareTo((SetupSourceRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof SetupSourceRequest))    return 1;
        final SetupSourceRequest that = (SetupSourceRequest) v;
        int ret;
        // Fields are compared in declaration order and the first difference decides, so the
        // application name outweighs every device detail.
        if ((ret = ObjectComparator.compare(sourceApplicationName, that.sourceApplicationName)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(sourceVersion, that.sourceVersion)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(deviceClass, that.deviceClass)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(devicePlatform, that.devicePlatform)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(deviceSerialNumber, that.deviceSerialNumber)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(deviceFriendlyName, that.deviceFriendlyName)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(deviceModel, that.deviceModel)) != 0)    return ret;
        return ObjectComparator.compare(osVersion, that.osVersion);
    }
}
