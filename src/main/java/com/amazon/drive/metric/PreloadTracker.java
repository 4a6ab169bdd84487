/*
 * Reports the partner a device was preloaded for, read from a key=value attribution file at one of
 * two fixed system paths. reportPreloadMetric sets the static reporter fields on the caller's
 * thread and then starts a worker thread that reads the file and records the result. A counter
 * named after the full partner name goes to the metrics reporter. The business reporter gets an
 * event tagged with the name, truncated to 64 characters. If no file exists or the key is missing,
 * nothing is reported.
 */
package com.amazon.drive.metric;

import android.util.Log;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.util.Optional;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class PreloadTracker {

    private static final String TAG = PreloadTracker.class.toString();

    private static final String METRIC_TAG = PreloadTracker.class.getSimpleName();
    /**
     * Possible locations of the preload attribution properties file.
     */
    private final static String[] ATTRIBUTION_FILE_PATHS = {
            "/system/etc/amzn.cdrive.properties",
            "/oem/etc/amzn.cdrive.properties",
    };

    /**
     * Both fields are assigned before Thread.start, which makes them visible to the worker thread,
     * and they are overwritten on each call.
     */
    private static MetricsReporter mMetricsReporter;

    private static BusinessMetricReporter mBusinessMetricsReporter;


    public static void reportPreloadMetric() {
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mBusinessMetricsReporter = ApplicationScope.getBusinessMetricReporter();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Optional<String> partnerNameOptional = getPartnerName();
                if (partnerNameOptional.mHasValue) {
                    String partnerName = partnerNameOptional.get();
                    // The counter name uses the untruncated partner name, e.g. partner "abc" gives
                    // the Metric's string form followed by "_abc".
                    mMetricsReporter.recordCount(METRIC_TAG,
                            Metric.ATTRIBUTE_DEVICE_REGISTERED + "_" + partnerName, 1);
                    // A 70-character name keeps its first 64 characters, and the length counter is
                    // recorded with value 64, not the original length.
                    if (partnerName.length() > 64) {
                        Log.w(TAG, String.format("reportPreloadMetric: %s value (%s) exceeds max length of %d.",
                                "partnerName", partnerName, 64));
                        partnerName = partnerName.substring(0, 64);
                        mMetricsReporter.recordCount(METRIC_TAG, Metric.ATTRIBUTE_PARTNER_LENGTH,
                                64);
                    }
                    // Report the attribute device registered business event
                    mBusinessMetricsReporter
                            .recordEventWithEventTag(METRIC_TAG, BusinessMetric.AttributeDeviceRegistered, partnerName);
                }
            }
        }).start();
    }

    /**
     * Read the file containing the partner name.
     * @return Devices partner name or empty
     */
    private static Optional<String> getPartnerName() {
        try {
            // Paths are tried in array order, and the first existing file decides the result. If
            // that file lacks the key, the later path is not checked.
            for (String filePath : ATTRIBUTION_FILE_PATHS) {
                File attributionFile = new File(filePath);
                if (attributionFile.exists()) {
                    final Map<String, String> attributionMap = keyPairFileToMap("=", attributionFile);

                    final Optional<String> partnerName = Optional
                            .fromNullable(attributionMap.get("partnerName"));

                    if (!partnerName.mHasValue) {
                        Log.w(TAG, "reportPreloadMetric: partnerName key not found.");
                        return Optional.absent();
                    }

                    return partnerName;
                }
            }
            // Thrown so the no-file case shares the debug-level logging path below, and then the
            // method returns absent.
            throw new FileNotFoundException("Device preload Attribute file not found");
        } catch (final FileNotFoundException e) {
            Log.d(TAG, "reportPreloadMetric: Device preload Attribute file not found.", e);
        } catch (final IOException e) {
            Log.e(TAG, "reportPreloadMetric: An error occurred while mapping", e);
        }
        return Optional.absent();
    }

    private static Map<String, String> keyPairFileToMap(final String delimiter, final File file)
            throws IOException {
        final Map<String, String> map = new HashMap<String, String>();
        for (String line : FileUtils.readLines(file, Charset.defaultCharset())) {
            // The limit of 2 splits only at the first delimiter, so "partnerName=a=b" gives key
            // "partnerName" and value "a=b". Nothing is trimmed, so "partnerName =x" stores the
            // key "partnerName " and is not found later.
            final String[] keyPair = line.split(delimiter, 2);
            if (keyPair.length != 2) {
                Log.w(TAG, "keyPairFileToMap: Line (" + line + ") is not in the correct format {key}{delimiter}{value}");
                continue;
            }
            // For duplicate keys, the later line overwrites the earlier one.
            map.put(keyPair[0], keyPair[1]);
        }

        return map;
    }
}
