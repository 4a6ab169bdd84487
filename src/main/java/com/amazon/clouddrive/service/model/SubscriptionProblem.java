package com.amazon.clouddrive.service.model;

/**
 * An open problem of a subscription.
 */
public class SubscriptionProblem {
}
