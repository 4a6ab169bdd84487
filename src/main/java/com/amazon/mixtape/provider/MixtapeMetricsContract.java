package com.amazon.mixtape.provider;

import android.net.Uri;

import com.amazon.mixtape.provider.annotations.Table;

/**
 * The metrics that the library records before they are submitted; kept in the shared accounts
 * database, with no account in their URIs.
 */
public final class MixtapeMetricsContract {

    private MixtapeMetricsContract() {
    }

    static Uri getContentUri(final String authority, final String table) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(table).build();
    }

    /** One row per recorded metric. */
    @Table(
            name = "metrics",
            contentMimeType = "vnd.android.cursor.dir/metrics",
            contentItemMimeType = "vnd.android.cursor.item/metrics",
            contentItemSelection = "_id = '%s'")
    public static final class Metrics {
        public static Uri getContentUri(final String authority) {
            return MixtapeMetricsContract.getContentUri(authority, "metrics");
        }
    }

    /** The metrics summed per type, name and error flag; {@code _id} is the group's highest. */
    @Table(
            name = "aggregated_metrics",
            contentMimeType = "vnd.android.cursor.dir/aggregated_metrics",
            contentItemMimeType = "vnd.android.cursor.item/aggregated_metrics",
            contentItemSelection = "_id = '%s'")
    public static final class AggregatedMetrics {
        public static final String[] PROJECTION = {
                "_id", "type", "event_name", "start_time", "count", "is_error", "duration"
        };

        public static Uri getContentUri(final String authority) {
            return MixtapeMetricsContract.getContentUri(authority, "aggregated_metrics");
        }
    }
}
