/*
 * Describes a plan change for one subscription. It names the subscription, the plan to move to, a
 * pending plan, the marketplace, the payment instrument and a refund share. Every field is a
 * nullable object set on its own, so any field left unset stays null.
 */
package com.amazon.clouddrive.service.model;

/**
 * Changes a subscription to another plan.
 */
public class ResubscribeRequest extends CloudDriveRequest {
    private String subscriptionId;
    private String planIdToSubscribe;
    /**
     * This is kept apart from planIdToSubscribe, and nothing here links the two or requires either
     * one.
     */
    private String pendingPlanId;
    private String marketplaceId;
    private String paymentInstrumentId;
    /**
     * A boxed Double, so null means unset. No range is enforced, so values such as 150.0 or -5.0
     * are stored unchanged.
     */
    private Double refundPercent;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(final String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getPlanIdToSubscribe() {
        return planIdToSubscribe;
    }

    public void setPlanIdToSubscribe(final String planIdToSubscribe) {
        this.planIdToSubscribe = planIdToSubscribe;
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

    public Double getRefundPercent() {
        return refundPercent;
    }

    public void setRefundPercent(final Double refundPercent) {
        this.refundPercent = refundPercent;
    }
}
