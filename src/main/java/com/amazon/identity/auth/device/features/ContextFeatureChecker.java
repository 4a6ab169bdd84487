/*
 * Answers feature-enabled queries by letting each Feature read its value from a Context held for
 * the checker's lifetime.
 */
package com.amazon.identity.auth.device.features;

import android.content.Context;

public final class ContextFeatureChecker extends FeatureCheck
{
    private final Context mContext;
    
    /**
     * Rejects a null context up front.
     */
    public ContextFeatureChecker(final Context mContext) {
        if (mContext == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.mContext = mContext;
    }
    
    @Override
    public final boolean isEnabled(final Feature feature) {
        return feature.fetchValue(this.mContext);
    }
}
