/*
 * Holds one upload-progress reply and compares replies by its five fields in declaration order.
 * Getters expose all five fields. resumeState alone also has a setter, so it is the only value a
 * caller can change through a method after reading the reply.
 */
package com.amazon.clouddrive.model;

/**
 * How far a resumable upload has come, JSON {"progressAvailable": bool, "resumeState":
 * "READY_FOR_COMPLETION" | "COMPLETED" | "FAILED" | ..., "nodeId", "bytesReceived", "expectedMd5"}.
 */
public final class GetUploadFileProgressResponse implements CloudDriveResponse {

    /**
     * A primitive, so the value is false until set.
     */
    public boolean progressAvailable;

    public java.lang.String resumeState;

    public java.lang.String nodeId;

    /**
     * A primitive long, so the value is 0 until set.
     */
    public long bytesReceived;

    public java.lang.String expectedMd5;

    public boolean isProgressAvailable() {
        return progressAvailable;
    }

    public java.lang.String getResumeState() {
        return resumeState;
    }

    /**
     * Changing resumeState changes equals, hashCode and compareTo, so it must not change while the
     * object sits in a hashed or sorted collection.
     */
    public void setResumeState(final java.lang.String resumeState) {
        this.resumeState = resumeState;
    }

    public java.lang.String getNodeId() {
        return nodeId;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public java.lang.String getExpectedMd5() {
        return expectedMd5;
    }

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(progressAvailable, resumeState, nodeId, bytesReceived, expectedMd5);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof GetUploadFileProgressResponse
                && compareTo((GetUploadFileProgressResponse) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveResponse v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof GetUploadFileProgressResponse))    return 1;
        final GetUploadFileProgressResponse that = (GetUploadFileProgressResponse) v;
        int ret;
        // progressAvailable is compared first, so replies with and without progress order by that
        // flag before any state or count is read.
        if ((ret = ObjectComparator.compare(progressAvailable, that.progressAvailable)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(resumeState, that.resumeState)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(nodeId, that.nodeId)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(bytesReceived, that.bytesReceived)) != 0)    return ret;
        return ObjectComparator.compare(expectedMd5, that.expectedMd5);
    }
}
