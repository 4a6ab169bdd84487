/*
 * Plain holder of a membership: group id, member id, status and a version number, each set and
 * read through an accessor pair.
 */
package com.amazon.clouddrive.service.model;

/**
 * A member's place in a group.
 */
public class MembershipInfo {
    private String groupId;
    private String memberId;
    private String status;
    /**
     * A primitive int, so an unset version reads as 0 rather than null, unlike the boxed version
     * in ContentProperties.
     */
    private int version;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(final String memberId) {
        this.memberId = memberId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(final int version) {
        this.version = version;
    }
}
