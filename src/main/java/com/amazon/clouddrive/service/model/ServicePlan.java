package com.amazon.clouddrive.service.model;

/**
 * A plan the service offers.
 */
public class ServicePlan {
}
