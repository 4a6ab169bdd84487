/*
 * Collects per-section recents query results and decides what the list view shows. query() starts
 * a section query with a callback from createResultCallback and raises the pending count.
 * Completion lowers the count and passes the cursor to onSectionResult, which stores non-empty
 * cursors in a TreeMap keyed by Section. Once nothing is pending, it shows the merged list, the
 * empty state or the cold-boot view. Invalidation clears a section without changing the count, and
 * errors only record metrics.
 */
package com.amazon.drive.recents;

import android.content.res.Resources;
import android.database.Cursor;

import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.Query;
import com.amazon.drive.navigation.Navigator;
import com.amazon.drive.sections.Section;
import com.amazon.drive.sections.SectionedData;
import com.amazon.drive.service.ColdBootHelperService;
import com.amazon.drive.util.ContentProviderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class RecentsViewModel {
    static final String METRIC_SOURCE = RecentsViewModel.class.getSimpleName();

    private final DataListView<List<SectionedData<Cursor>>> dataListView;
    final Navigator navigator;
    private final DataSource<Cursor> dataSource;
    final BusinessMetricReporter businessMetricReporter;
    private final MetricsReporter metricReporter;
    final Resources resources;

    /**
     * TreeMap order comes from Section.compareTo, so sections are listed by id, then
     * orderPriority, then displayName.
     */
    private final TreeMap<Section, Cursor> sectionedDataSet = new TreeMap<>();
    /**
     * This counts queries started by query() that have not yet completed.
     */
    private int queriesInFlight = 0;

    long sessionStartTime;

    RecentsViewModel(DataListView<List<SectionedData<Cursor>>> dataListView, Navigator navigator, DataSource<Cursor> dataSource, BusinessMetricReporter businessMetricReporter,
                     MetricsReporter metricReporter, Resources resources) {
        this.dataListView = dataListView;
        this.navigator = navigator;
        this.dataSource = dataSource;
        this.businessMetricReporter = businessMetricReporter;
        this.metricReporter = metricReporter;
        this.resources = resources;
    }

    /**
     * Stores or drops the section's cursor and, once no queries are pending, shows the resulting list.
     */
    private void onSectionResult(Cursor cursor, Section section) {
        // A null or empty result removes the section entirely, so no header is shown for it.
        if (cursor == null || cursor.getCount() == 0) {
            sectionedDataSet.remove(section);
        } else {
            sectionedDataSet.put(section, cursor);
        }
        // Results that arrive while other queries are pending only update the map. With two
        // queries the count goes 2, 1, 0, and the view is redrawn only at 0.
        if (queriesInFlight <= 0) {
            // Completion metrics need a real cursor at exactly zero, so an invalidation (null
            // cursor) redraws without recording completion.
            if (cursor != null && queriesInFlight == 0) {
                businessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.RecentsComplete);
                metricReporter.recordCount(METRIC_SOURCE, Metric.RECENTS_COMPLETE, 1L);
            }
            // A negative count is reset to zero here.
            queriesInFlight = 0;
            if (sectionedDataSet.isEmpty()) {
                if (ColdBootHelperService.isColdBootFinished()) {
                    dataListView.showEmptyState();
                } else {
                    dataListView.showColdBootView();
                }
            } else {
                // Each map entry is wrapped in section order for the adapter.
                List<SectionedData<Cursor>> list = new ArrayList<>();
                for (Map.Entry<Section, Cursor> entry : sectionedDataSet.entrySet()) {
                    list.add(new SectionedData<>(entry.getKey(), entry.getValue()));
                }
                dataListView.showList(list);
            }
        }
    }

    final DataSource.SingleResultCallback<Cursor> createResultCallback(final Section section) {
        return new DataSource.SingleResultCallback<Cursor>() {
            @Override
            public void onCompleted(Cursor cursor) {
                // The count drops before handling, so the last completion sees zero and triggers
                // the redraw.
                queriesInFlight--;
                onSectionResult(cursor, section);
            }

            @Override
            public void onDataInvalidated() {
                // Invalidation leaves the count unchanged and drops the section, redrawing only if
                // nothing is pending.
                onSectionResult(null, section);
            }

            @Override
            public void onError() {
                // Errors record failure metrics only; the count, the map and the view are left as
                // they are.
                businessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.RecentsFail);
                metricReporter.recordCount(METRIC_SOURCE, Metric.RECENTS_FAIL, 1L);
            }
        };
    }

    final void query(int queryId, DataSource.SingleResultCallback<Cursor> nodeQueryCallback, String selection, String[] selectionArgs) {
        // Rows are sorted newest modified first, with no row limit.
        dataSource.query(new Query(queryId, dataSource.getUri(), ContentProviderUtil.NODE_PROJECTION, selection, selectionArgs,
                "modified_date DESC", Query.NO_LIMIT), nodeQueryCallback);
        queriesInFlight++;
    }
}
