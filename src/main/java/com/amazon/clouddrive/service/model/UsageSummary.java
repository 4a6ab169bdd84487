/*
 * Pairs two UsageDetail values for one media type, the total and the billable part, and either may
 * be null until set.
 */
package com.amazon.clouddrive.service.model;

/**
 * Usage of one media type: in total and billable.
 */
public class UsageSummary {
    private UsageDetail total;
    private UsageDetail billable;

    public UsageDetail getTotal() {
        return total;
    }

    public void setTotal(final UsageDetail total) {
        this.total = total;
    }

    public UsageDetail getBillable() {
        return billable;
    }

    public void setBillable(final UsageDetail billable) {
        this.billable = billable;
    }
}
