/*
 * Keeps one MixtapePersistClient per account id, built lazily and stored together with that
 * account's shared-preference endpoints cache. getCloudDriveServiceClient delegates to
 * getOrCreateClientCachePair, which wires a connection factory, account configuration and client
 * configuration into a new client, then stores the pair so later calls for the same account return
 * the same instance. The first client creation also schedules a daily background task that walks
 * every stored pair and clears the preferences of any endpoints cache that reports expiry. Both
 * the lookup and that task lock the client map, so they never interleave.
 */
package com.amazon.drive.cds;

import android.content.Context;
import android.os.Build;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.identity.MAPAuthenticatedURLConnectionFactory;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.MixtapeMetricListener;
import com.amazon.drive.util.DebugAuthenticatedURLConnectionFactory;
import com.amazon.mixtape.persist.MixtapePersistClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class which tracks CDS clients for the various accounts.
 */
public final class CloudDriveServiceClientManager {

  /**
   * Pair of {@link MixtapePersistClient} and its associated {@link SharedPreferenceEndpointsCache}
   */
  public static final class CloudDriveServiceClientEndpointsCachePair {
    /**
     * Private so that only the manager creates pairs, always from a client and the cache that
     * client was configured with.
     */
    private CloudDriveServiceClientEndpointsCachePair(
            final MixtapePersistClient cloudDriveServiceClient,
            final SharedPreferenceEndpointsCache endpointsCache) {
      this.cloudDriveServiceClient = cloudDriveServiceClient;
      this.endpointsCache = endpointsCache;
    }

    final MixtapePersistClient cloudDriveServiceClient;
    /**
     * Public so callers of getOrCreateClientCachePair can reach the cache; the eviction task also
     * reads its preferences directly.
     */
    public final SharedPreferenceEndpointsCache endpointsCache;
  }

  /**
   * Keyed by account id and guarded by synchronizing on the map itself, both in
   * getOrCreateClientCachePair and in mCacheTimeoutRunnable.
   */
  private Map<String, CloudDriveServiceClientEndpointsCachePair> mCloudDriveServiceClients = new HashMap<String, CloudDriveServiceClientEndpointsCachePair>();

  /**
   * Computed once at class load from the OS release, so on a device running 7.0 the value ends in
   * "Android/7.0".
   */
  private static final String CLOUD_DRIVE_USER_AGENT = "CDFiles/-1 Android/" + Build.VERSION.RELEASE;

  private final Context mContext;

  /**
   * Set to true by the first client creation, so the daily eviction executor is scheduled once per
   * manager, not once per account.
   */
  private final AtomicBoolean mHasScheduledCacheEviction = new AtomicBoolean(false);

  public CloudDriveServiceClientManager(final Context context) {
    mContext = context;
  }

  public MixtapePersistClient getCloudDriveServiceClient(final String accountId) {
    return getOrCreateClientCachePair(accountId).cloudDriveServiceClient;
  }

  /**
   * Returns the cached pair for the account, or builds and stores one; the whole check-and-create
   * runs under the map lock, so two threads asking for a new account get the same pair.
   */
  public CloudDriveServiceClientEndpointsCachePair getOrCreateClientCachePair(final String accountId) {
    synchronized (mCloudDriveServiceClients) {
      CloudDriveServiceClientEndpointsCachePair cloudDriveServiceClientPair = mCloudDriveServiceClients
              .get(accountId);
      if (cloudDriveServiceClientPair == null) {
        final MAPAuthenticatedURLConnectionFactory factory;
        if ("release".equals("debug")) {
          factory = new DebugAuthenticatedURLConnectionFactory(mContext, accountId);
        } else {
          factory = new MAPAuthenticatedURLConnectionFactory(mContext, accountId);
        }

        // kick off a cache sanity check in a background thread only once
        if (mHasScheduledCacheEviction.compareAndSet(false, true)) {
          // The first run comes one day after scheduling and then repeats every day on its own
          // single-thread executor.
          Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(mCacheTimeoutRunnable, 1, 1, TimeUnit.DAYS);
        }

        final SharedPreferenceEndpointsCache endpointsCache = new SharedPreferenceEndpointsCache(mContext, accountId,
                TimeUnit.DAYS);
        final SharedPreferenceSourceInfoCache sourceInfoCache = new SharedPreferenceSourceInfoCache(mContext);
        final AccountConfiguration accountConfiguration = new AccountConfiguration(factory, endpointsCache,
                sourceInfoCache);
        final ClientConfiguration clientConfiguration = new ClientConfiguration(CLOUD_DRIVE_USER_AGENT);
        // The metric listener is built from ApplicationScope's static context rather than
        // mContext, so that static context must already be set.
        clientConfiguration.mMetricListener = new MixtapeMetricListener(MetricsReporter.getInstance(ApplicationScope.mContext));

        final MixtapePersistClient cloudDriveServiceClient = new MixtapePersistClient(accountConfiguration,
                clientConfiguration, mContext, accountId, getCloudNodesProviderAuthority(mContext));
        cloudDriveServiceClientPair = new CloudDriveServiceClientEndpointsCachePair(cloudDriveServiceClient,
                endpointsCache);
        mCloudDriveServiceClients.put(accountId, cloudDriveServiceClientPair);
      }
      return cloudDriveServiceClientPair;
    }
  }

  /**
   * Reads through ApplicationScope's static context, so it only works once that context is set;
   * the overload below takes the context explicitly.
   */
  @Deprecated
  public static String getCloudNodesProviderAuthority() {
    return ApplicationScope.mContext.getString(R.string.mixtape_provider_content_authority);
  }

  public static String getCloudNodesProviderAuthority(final Context context) {
    return context.getString(R.string.mixtape_provider_content_authority);
  }

  private final Runnable mCacheTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      // Locking the map stops a put from getOrCreateClientCachePair from running while the values
      // are being iterated.
      synchronized (mCloudDriveServiceClients) {
        for (CloudDriveServiceClientEndpointsCachePair clientCachePair : mCloudDriveServiceClients.values()) {
          if (clientCachePair.endpointsCache.cacheHasExpired()) {
            // Clears the whole preference file behind that cache; apply() writes it
            // asynchronously, so the clear may land after this loop returns.
            clientCachePair.endpointsCache.mSharedPreferences.edit().clear().apply();
          }
        }
      }
    }
  };
}
