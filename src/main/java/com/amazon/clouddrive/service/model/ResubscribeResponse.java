/*
 * Wraps the CloudDriveSubscription returned after a plan change, and the field stays null until
 * set. SubscribePlanResponse uses SubscriptionInfo instead.
 */
package com.amazon.clouddrive.service.model;

/**
 * The subscription after a change of plan.
 */
public class ResubscribeResponse extends CloudDriveResponse {
    private CloudDriveSubscription subscription;

    public CloudDriveSubscription getSubscription() {
        return subscription;
    }

    public void setSubscription(final CloudDriveSubscription subscription) {
        this.subscription = subscription;
    }
}
