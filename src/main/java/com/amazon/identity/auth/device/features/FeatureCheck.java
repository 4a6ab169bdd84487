/*
 * Answers whether a given Feature is on; subclasses decide how.
 */
package com.amazon.identity.auth.device.features;

public abstract class FeatureCheck {
    public abstract boolean isEnabled(Feature feature);
}
