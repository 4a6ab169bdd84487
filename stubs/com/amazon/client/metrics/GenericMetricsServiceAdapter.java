// Stand-in for the metrics service adapter (the metrics service can't be had): it sends nothing,
// logs each recorded event and keeps the last ones for reading. It never asks for a token.
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.transport.OAuthHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GenericMetricsServiceAdapter {
    private static final String TAG = "MetricsService";
    private static final int KEPT_EVENTS = 200;
    private static final LinkedList<MetricEvent> sRecorded = new LinkedList<>();
    private static GenericMetricsServiceAdapter sInstance;

    private static final IMetricsService sService = new IMetricsService() {
        @Override
        public void record(final MetricEvent metricEvent, final Priority priority, final Channel channel) {
            Log.i(TAG, "record " + priority + " " + channel + ": " + metricEvent);
            synchronized (sRecorded) {
                sRecorded.add(metricEvent);
                if (sRecorded.size() > KEPT_EVENTS) {
                    sRecorded.removeFirst();
                }
            }
        }
    };

    /** Device fields the service would send with each batch. */
    public static class DeviceUtil {
        public String mDeviceType;
        public String mDeviceSerialNumber;
    }

    /** Holds the token source the service would use; nothing here calls it. */
    public static class MetricsServiceFactory {
        public OAuthHelper mOAuthHelper;

        public void setOAuthHelper(final OAuthHelper oAuthHelper) {
            mOAuthHelper = oAuthHelper;
        }
    }

    public final DeviceUtil mDeviceUtil = new DeviceUtil();
    public final MetricsServiceFactory mMetricsServiceFactory = new MetricsServiceFactory();

    public static synchronized GenericMetricsServiceAdapter getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new GenericMetricsServiceAdapter();
        }
        return sInstance;
    }

    public static IMetricsService getMetricsService() {
        return sService;
    }

    /** The last recorded events (copies taken when recorded), oldest first. */
    public static List<MetricEvent> getRecordedEvents() {
        synchronized (sRecorded) {
            return new ArrayList<>(sRecorded);
        }
    }

    public static void clearRecordedEvents() {
        synchronized (sRecorded) {
            sRecorded.clear();
        }
    }
}
