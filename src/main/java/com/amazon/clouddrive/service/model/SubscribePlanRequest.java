/*
 * Names the plan to subscribe to, with a pending plan id, a marketplace and a payment instrument.
 * It has the same fields as ResubscribeRequest, minus the subscription id and the refund share.
 */
package com.amazon.clouddrive.service.model;

/**
 * Subscribes to a plan.
 */
public class SubscribePlanRequest extends CloudDriveRequest {
    private String planId;
    /**
     * Holds only the id of a pending plan, not a PendingPlan object with its dates.
     */
    private String pendingPlanId;
    private String marketplaceId;
    private String paymentInstrumentId;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(final String planId) {
        this.planId = planId;
    }

    public String getPendingPlanId() {
        return pendingPlanId;
    }

    public void setPendingPlanId(final String pendingPlanId) {
        this.pendingPlanId = pendingPlanId;
    }

    public String getMarketplaceId() {
        return marketplaceId;
    }

    public void setMarketplaceId(final String marketplaceId) {
        this.marketplaceId = marketplaceId;
    }

    public String getPaymentInstrumentId() {
        return paymentInstrumentId;
    }

    public void setPaymentInstrumentId(final String paymentInstrumentId) {
        this.paymentInstrumentId = paymentInstrumentId;
    }
}
