/*
 * Holds one subscription's state: the ids of the subscription, plan and marketplace, its status,
 * three dates, two period counters and two flags. Every field is a string or a boxed type, so each
 * can be null when unset. Every setter stores its value as given, with no checks across fields.
 */
package com.amazon.clouddrive.service.model;

/**
 * One subscription to a plan.
 */
public class SubscriptionInfo {
    private String subscriptionId;
    private String planId;
    private String marketplaceId;
    /**
     * The status is free text, and no set of allowed values is enforced here.
     */
    private String subscriptionStatus;
    /**
     * The three dates stay unparsed strings, so comparing two of them needs a parse first.
     */
    private String subscriptionStartDate;
    private String statusStartDate;
    private String contractEndDate;
    /**
     * These are boxed Integer counters, and unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer currentBillingPeriod;
    private Integer currentContractPeriod;
    /**
     * These are Boolean objects, so each flag is true, false, or null when unset.
     */
    private Boolean autoRenewEnabled;
    private Boolean hasOpenProblems;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(final String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(final String planId) {
        this.planId = planId;
    }

    public String getMarketplaceId() {
        return marketplaceId;
    }

    public void setMarketplaceId(final String marketplaceId) {
        this.marketplaceId = marketplaceId;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(final String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getSubscriptionStartDate() {
        return subscriptionStartDate;
    }

    public void setSubscriptionStartDate(final String subscriptionStartDate) {
        this.subscriptionStartDate = subscriptionStartDate;
    }

    public String getStatusStartDate() {
        return statusStartDate;
    }

    public void setStatusStartDate(final String statusStartDate) {
        this.statusStartDate = statusStartDate;
    }

    public String getContractEndDate() {
        return contractEndDate;
    }

    public void setContractEndDate(final String contractEndDate) {
        this.contractEndDate = contractEndDate;
    }

    public Integer getCurrentBillingPeriod() {
        return currentBillingPeriod;
    }

    public void setCurrentBillingPeriod(final Integer currentBillingPeriod) {
        this.currentBillingPeriod = currentBillingPeriod;
    }

    public Integer getCurrentContractPeriod() {
        return currentContractPeriod;
    }

    public void setCurrentContractPeriod(final Integer currentContractPeriod) {
        this.currentContractPeriod = currentContractPeriod;
    }

    /**
     * Named with "is" like a boolean getter, but it returns a boxed Boolean that may be null.
     */
    public Boolean isAutoRenewEnabled() {
        return autoRenewEnabled;
    }

    public void setAutoRenewEnabled(final Boolean autoRenewEnabled) {
        this.autoRenewEnabled = autoRenewEnabled;
    }

    /**
     * Uses a "has" prefix rather than "get" or "is", so JavaBeans introspection does not see it as
     * the getter of a property.
     */
    public Boolean hasOpenProblems() {
        return hasOpenProblems;
    }

    public void setHasOpenProblems(final Boolean hasOpenProblems) {
        this.hasOpenProblems = hasOpenProblems;
    }
}
