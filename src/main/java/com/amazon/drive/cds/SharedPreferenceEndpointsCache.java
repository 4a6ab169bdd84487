package com.amazon.drive.cds;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.clouddrive.configuration.Endpoints;
import com.amazon.clouddrive.configuration.EndpointsCache;
import com.amazon.drive.util.Optional;

import java.util.concurrent.TimeUnit;

/**
 * Keeps one account's Cloud Drive Service endpoints in shared preferences. They expire one time
 * unit after they were cached, after which they are fetched again.
 */
public final class SharedPreferenceEndpointsCache implements EndpointsCache {
    public final SharedPreferences mSharedPreferences;
    private final long mExpiryMillis;

    /**
     * @param context Application context
     * @param accountId the account whose endpoints are kept; each account has its own file
     * @param expiry the cached endpoints expire after one of this unit
     */
    public SharedPreferenceEndpointsCache(final Context context, final String accountId, final TimeUnit expiry) {
        mSharedPreferences = context.getSharedPreferences(String.format("%s_endpoints_cache", accountId),
                Context.MODE_PRIVATE);
        mExpiryMillis = expiry.toMillis(1);
    }

    @Override
    public Endpoints getEndpoints() {
        final String contentUrl = mSharedPreferences.getString("contentUrl", null);
        final String metadataUrl = mSharedPreferences.getString("metadataUrl", null);
        if (contentUrl == null || metadataUrl == null || cacheHasExpired()) {
            return null;
        }
        return new Endpoints(contentUrl, metadataUrl, mSharedPreferences.getString("marketplaceAtSignUp", null));
    }

    @Override
    public void cacheEndpoints(final Endpoints endpoints) {
        mSharedPreferences.edit()
                .putString("contentUrl", endpoints.mContentEndpoint)
                .putString("metadataUrl", endpoints.mMetadataEndpoint)
                .putString("marketplaceAtSignUp", endpoints.mMarketplaceAtSignUp)
                .putLong("cachedTime", System.currentTimeMillis())
                .apply();
    }

    /**
     * @return the marketplace the customer signed up in, absent until the endpoints are fetched
     */
    public Optional<String> getMarketplaceAtSignUp() {
        return Optional.fromNullable(mSharedPreferences.getString("marketplaceAtSignUp", null));
    }

    /**
     * @return whether endpoints were cached more than one expiry unit ago
     */
    public boolean cacheHasExpired() {
        final long cachedTime = mSharedPreferences.getLong("cachedTime", -1L);
        return cachedTime >= 0 && System.currentTimeMillis() - cachedTime > mExpiryMillis;
    }
}
