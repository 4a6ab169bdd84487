package com.amazon.client.metrics;

import android.content.Context;

import com.amazon.client.metrics.transport.OAuthHelper;

/**
 * Android specific implementation of {@link AbstractMetricsFactoryImpl}.
 */
public class AndroidMetricsFactoryImpl extends AbstractMetricsFactoryImpl {

  private final Context mContext;

  /**
   * Sets the device type used by the metrics service.
   *
   * @param context The applications context.
   * @param deviceType The device type to set.
   * @throws IllegalArgumentException if the device type is null or empty.
   */
  public static synchronized void setDeviceType(final Context context, final String deviceType) {
    // The adapter is fetched before the check, so even a rejected deviceType still initializes the
    // shared adapter.
    GenericMetricsServiceAdapter instance = GenericMetricsServiceAdapter.getInstance(context);
    if (deviceType == null || deviceType.isEmpty()) {
      throw new IllegalArgumentException("deviceType must not be null or empty");
    }
    // Overwrites the shared device type for every user of the adapter. Class-level synchronization
    // only orders calls made through these static setters.
    instance.mDeviceUtil.mDeviceType = deviceType;
  }

  /**
   * Sets the device ID (serial number) used by the metrics service.
   *
   * @param context The applications context.
   * @param deviceId The device ID to set.
   * @throws IllegalArgumentException if the device ID is null or empty.
   */
  public static synchronized void setDeviceId(final Context context, final String deviceId) {
    GenericMetricsServiceAdapter instance = GenericMetricsServiceAdapter.getInstance(context);
    if (deviceId == null || deviceId.isEmpty()) {
      throw new IllegalArgumentException("deviceId must not be null or empty");
    }
    instance.mDeviceUtil.mDeviceSerialNumber = deviceId;
  }

  /**
   * Sets the OAuthHelper on the metrics service factory.
   */
  public static synchronized void setOAuthHelper(final Context context,
      final OAuthHelper oAuthHelper) {
    GenericMetricsServiceAdapter instance = GenericMetricsServiceAdapter.getInstance(context);
    instance.mMetricsServiceFactory.setOAuthHelper(oAuthHelper);
  }

  @Override
  protected final IMetricsService getService() {
    if (sMetricsService == null) {
      // Called only for its side effect of creating the adapter, which the static
      // getMetricsService read below relies on.
      GenericMetricsServiceAdapter.getInstance(mContext);
      sMetricsService = GenericMetricsServiceAdapter.getMetricsService();
    }

    return sMetricsService;
  }

  /**
   * Retrieves a reference to a MetricsFactory instance.
   *
   * @param context The application context.
   * @return a {@code MetricsFactory} instance.
   */
  public static synchronized MetricsFactory getInstance(final Context context) {
    if (sMetricsFactory == null) {
      // Only the first caller's context is kept. Later calls return this same factory and ignore
      // their context argument.
      sMetricsFactory = new AndroidMetricsFactoryImpl(context);
    }
    return sMetricsFactory;
  }

  private AndroidMetricsFactoryImpl(final Context context) {
    mContext = context;
  }
}
