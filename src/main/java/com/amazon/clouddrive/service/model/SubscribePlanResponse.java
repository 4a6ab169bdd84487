/*
 * Wraps the SubscriptionInfo of the new subscription, which stays null until set.
 * ResubscribeResponse returns a CloudDriveSubscription instead.
 */
package com.amazon.clouddrive.service.model;

/**
 * The new subscription.
 */
public class SubscribePlanResponse extends CloudDriveResponse {
    private SubscriptionInfo subscriptionInfo;

    public SubscriptionInfo getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public void setSubscriptionInfo(final SubscriptionInfo subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }
}
