/*
 * Holds a plan id with its start and end dates. Each setter stores its string as given, and each
 * getter returns it unchanged.
 */
package com.amazon.clouddrive.service.model;

/**
 * A plan that starts later.
 */
public class PendingPlan {
    private String planId;
    /**
     * The dates stay strings. Nothing here parses them or checks that the start comes before the
     * end.
     */
    private String startDate;
    private String endDate;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(final String planId) {
        this.planId = planId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(final String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(final String endDate) {
        this.endDate = endDate;
    }
}
