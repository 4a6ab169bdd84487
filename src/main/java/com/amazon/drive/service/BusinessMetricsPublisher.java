/*
 * Sends a batch of business metric events to a remote logging endpoint as newline-separated JSON
 * in one HTTP POST. The static factory puts the events in an intent, and onHandleIntent, on the
 * IntentService worker thread, returns at once when there is no network. Otherwise it picks the
 * endpoint host from the account's sign-up marketplace, builds a URL ending in a minute-precision
 * UTC timestamp, and posts the body. toJSONString builds one JSON object per event, taking
 * extension, size and duration from the nodes content provider through setNodeMetadata when the
 * event names a node. Failures are only logged, and nothing here retries a batch.
 */
package com.amazon.drive.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.business.BusinessMetricEvent;
import com.amazon.drive.metric.business.BusinessMetricJSONBuilder;
import com.amazon.drive.util.ApplicationConstants;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.DeviceUtil;
import com.amazon.drive.util.NetworkConnectivityUtil;
import com.amazon.drive.util.Optional;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** Publishes business metric events to the Forester logging endpoint. */
public class BusinessMetricsPublisher extends IntentService {

    /**
     * Class.toString prefixes the name with "class ", so the log tag carries that prefix.
     */
    private static final String TAG = BusinessMetricsPublisher.class.toString();

    /**
     * Extra key for the event list, shared by the factory method and onHandleIntent.
     */
    private static final String FORESTR_LOG_KEY = "BUSINESS_METRIC_EVENT";

    /**
     * Both values are converted to milliseconds, because HttpURLConnection takes its timeouts in
     * milliseconds: 15 s becomes 15000 ms to connect, and 30 s becomes 30000 ms to read.
     */
    private static final int CONNECTION_TIMEOUT =
            (int)TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS);
    private static final int READ_CONNECTION_TIMEOUT =
            (int)TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);

    /**
     * Minute precision, with 'T' and 'Z' as literal characters; the static block sets GMT so the
     * literal 'Z' matches the printed time.
     */
    private static final DateFormat FORESTER_LOGGER_DATE_FORMATTER
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");

    /**
     * Maps a marketplace id to the base URL of its endpoint; an id missing from the map gives a
     * null base URL.
     */
    private static Map<String, String> MARKETPLACE_TO_FORESTER_ENDPOINT;
    static {
        // Must run before any formatting, or the formatter would print the device's local time.
        FORESTER_LOGGER_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("gmt"));

        MARKETPLACE_TO_FORESTER_ENDPOINT = new HashMap<String, String>();
        MARKETPLACE_TO_FORESTER_ENDPOINT.put("ATVPDKIKX0DER", "https://fls-na.amazon.com");
        MARKETPLACE_TO_FORESTER_ENDPOINT.put("A2EUQ1WTGCTBG2", "https://fls-na.amazon.com");

        MARKETPLACE_TO_FORESTER_ENDPOINT.put("A1F83G8C2ARO7P", "https://fls-eu.amazon.com");
        MARKETPLACE_TO_FORESTER_ENDPOINT.put("A1PA6795UKMFR9", "https://fls-eu.amazon.com");
        MARKETPLACE_TO_FORESTER_ENDPOINT.put("A13V1IB3VIYZZH", "https://fls-eu.amazon.com");
        MARKETPLACE_TO_FORESTER_ENDPOINT.put("APJ6JRA9NG5V4", "https://fls-eu.amazon.com");
        MARKETPLACE_TO_FORESTER_ENDPOINT.put("A3HOBANJMCMD83", "https://fls-eu.amazon.com");
        MARKETPLACE_TO_FORESTER_ENDPOINT.put("AJZF8LZ1EJVJN", "https://fls-eu.amazon.com");

        MARKETPLACE_TO_FORESTER_ENDPOINT.put("A1VC38T7YXB528", "https://fls-fe.amazon.com");
        MARKETPLACE_TO_FORESTER_ENDPOINT.put("AAHKV2X7AFYLW", "https://fls-cn.amazon.com");
    }

    /** Returns intent to send business metrics. */
    public static Intent newPublishBusinessMetricEvents(final Context context,
            final ArrayList<BusinessMetricEvent> events) {
        Intent intent = new Intent(context, BusinessMetricsPublisher.class);
        // Events go in as a Parcelable list, so BusinessMetricEvent must be Parcelable.
        intent.putParcelableArrayListExtra(FORESTR_LOG_KEY, events);
        return intent;
    }

    /** Create new BusinessMetricsPublisher. */
    public BusinessMetricsPublisher() {
        super(BusinessMetricsPublisher.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final ArrayList<BusinessMetricEvent> events =
                intent.getParcelableArrayListExtra(FORESTR_LOG_KEY);

        // With no connection the batch is dropped and no request is made.
        if (!NetworkConnectivityUtil.isConnected(this)) {
            return;
        }

        OutputStream os = null;
        HttpURLConnection conn = null;

        try {
            /* Fall back to the default marketplace if customer not logged in or none is known */
            boolean loggedIn = ApplicationScope.getIdentityManager().getMAPAccountSharedPref()
                    != null;
            Optional<String> marketplaceAtSignUp;
            // The assignment inside the condition only runs when logged in, because &&
            // short-circuits, so the endpoints cache is not queried for a logged-out user, and a
            // logged-out user or an empty Optional falls back to the default id.
            String marketplace =
                    loggedIn
                            && (marketplaceAtSignUp = ApplicationScope.getEndpointsCache()
                                    .getMarketplaceAtSignUp()).mHasValue
                            ? marketplaceAtSignUp.get() : "ATVPDKIKX0DER";
            String foresterBaseUrl = MARKETPLACE_TO_FORESTER_ENDPOINT.get(marketplace);

            // One minute is added before formatting, so a send at 10:30:45 UTC yields a path
            // segment ending "T10:31Z".
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.MINUTE, 1);
            final String logDate = FORESTER_LOGGER_DATE_FORMATTER.format(c.getTime());

            // The URL is the base URL, then a fixed path, then the formatted date.
            URL url = new URL(String.format("%1$s/1/clouddrive-photos/1/OE/%2$s", foresterBaseUrl,
                    logDate));
            conn = (HttpURLConnection)url.openConnection();
            // With output enabled, HttpURLConnection sends the request as a POST instead of a GET.
            conn.setDoOutput(true);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(READ_CONNECTION_TIMEOUT);
            conn.setRequestProperty("Content-Type", "application/json");

            // Kept in a local so the finally block can close the stream.
            os = conn.getOutputStream();

            // The body is encoded as UTF-8, and the getResponseCode call below completes the
            // request and waits for the server's answer.
            IOUtils.write(toJSONString(events), conn.getOutputStream(), Charset.forName("UTF-8"));

            /* Check Server report successful post. */
            if (conn.getResponseCode() == 204) {
                Log.i(TAG, "Business metrics were published successfully" + events.size());
            } else {
                Log.e(TAG, "Business metrics were not published expected 204 got "
                        + conn.getResponseCode() + "batch size:" + events.size());
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Problem publishing business metrics size:" + events.size(), e);
        } catch (IOException e) {
            Log.e(TAG, "Problem publishing business metrics" + events.size(), e);
        } finally {
            // Runs on success and failure alike, closing the stream and releasing the connection.
            IOUtils.closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Converts a list of BusinessMetricEvents to the appropriate JSON string.
     *
     * @param events a list containing the events to be converted
     * @return String the events in JSON format
     * @throws UnsupportedEncodingException could not be encoded
     */
    private String toJSONString(final List<BusinessMetricEvent> events)
            throws UnsupportedEncodingException {
        // Accumulates one JSON object per line, each followed by a newline, to form the request
        // body.
        StringBuilder builder = new StringBuilder();
        BusinessMetricJSONBuilder jBuilder;

        for (BusinessMetricEvent ev : events) {
            try {
                // The device id is looked up again for each event and stored in the builder, which
                // supplies DEVICE_SERIAL_NUMBER.
                String dsn = DeviceUtil.getDeviceUUID(this);
                jBuilder = new BusinessMetricJSONBuilder(ev, dsn);

                // When the event names a node, values read from the database are used and the
                // event's own extension, duration and size are ignored.
                if (ev.mNodeId.mHasValue) {
                    setNodeMetadata(jBuilder, ev.mNodeId.get());
                } else {
                    // Each field is set only when present, so missing values keep the builder's
                    // defaults.
                    if (ev.mExtension.mHasValue) {
                        jBuilder.mFileExtension = ev.mExtension.get();
                    }
                    if (ev.mDuration.mHasValue) {
                        jBuilder.setFileDuration(ev.mDuration.get().longValue());
                    }
                    if (ev.mFileSize.mHasValue) {
                        jBuilder.mFileSizeBytes = Long.toString(ev.mFileSize.get().longValue());
                    }
                }

                final JSONObject eventJSON = new JSONObject();
                // String fields are cut by clamp to fixed maximum lengths: 64 for ids and tags, 30
                // for names and version, 10 for the extension.
                eventJSON.put("SESSION_ID",
                        BusinessMetricJSONBuilder.clamp(jBuilder.mEvent.mSessionId.get(), 64));
                eventJSON.put("CLIENT_ID", "YOUR_CLIENT_ID");
                eventJSON.put("EVENT_NAME",
                        BusinessMetricJSONBuilder.clamp(jBuilder.mEvent.mBusinessMetric.name(), 30));
                eventJSON.put("START_DATETIME_UTC",
                        BusinessMetricJSONBuilder.getMetricDateString(jBuilder.mEvent.mStartTime));
                eventJSON.put("END_DATETIME_UTC",
                        BusinessMetricJSONBuilder.getMetricDateString(jBuilder.mEvent.mEndTime));
                eventJSON.put("CUSTOMER_ID", ApplicationScope.getIdentityManager()
                                                     .getMAPAccountSharedPref());
                eventJSON.put("PAGE_NAME", BusinessMetricJSONBuilder.clamp(jBuilder.mEvent.mPageName,
                        30));
                eventJSON.put("EVENT_TAG",
                        BusinessMetricJSONBuilder.clamp(jBuilder.mEvent.mEventTag.get(), 64));
                // The count is sent as is, with no clamping.
                eventJSON.put("EVENT_COUNT", jBuilder.mEvent.mCount);
                eventJSON.put("FILE_EXTENSION",
                        BusinessMetricJSONBuilder.clamp(jBuilder.mFileExtension, 10));
                eventJSON.put("FILE_SIZE_BYTES", jBuilder.mFileSizeBytes);
                eventJSON.put("FILE_DURATION", jBuilder.mFileDuration);
                eventJSON.put("CLIENT_VERSION", BusinessMetricJSONBuilder.clamp("1.9.1.147.0-google",
                        30));
                eventJSON.put("DEVICE_PLATFORM", "Android");
                eventJSON.put("DEVICE_VERSION", ApplicationConstants.DEVICE_RELEASE);
                eventJSON.put("DEVICE_MODEL", ApplicationConstants.DEVICE_MODEL);
                eventJSON.put("DEVICE_SERIAL_NUMBER",
                        BusinessMetricJSONBuilder.clamp(jBuilder.mDsn, 64));
                builder.append(eventJSON.toString());
                builder.append("\n");
            } catch (JSONException e) {
                Log.e(TAG, "Could not marshal business metric to JSON", e);
            }
        }
        // An empty event list gives an empty body.
        return builder.toString();
    }

    /**
     * Given the unique identifer for the activity look up that node in the DB and record it's
     * metadata in the JSON builder.
     *
     * @param jsonBuilder builder to add metadata
     * @param nodeId id of the node to look up
     */
    private void setNodeMetadata(final BusinessMetricJSONBuilder jsonBuilder, final String nodeId) {
        Cursor nodeCursor = null;
        try {
            // Only these three columns are read; the reads below look each column up by name.
            String[] projection = { "content_extension",
                                    "content_size",
                                    "video_duration" };
            final String customerId = ApplicationScope.getIdentityManager()
                    .getMAPAccountSharedPref();

            // The node URI is built from the signed-in customer id and the node id.
            final Uri nodeDetailsUri = ContentProviderUtil.getNodeUri(customerId, nodeId);
            nodeCursor = this.getContentResolver().query(nodeDetailsUri, projection, null, null,
                    null);

            // A null or empty cursor leaves the builder unchanged, so the event goes out without
            // file metadata.
            if (nodeCursor != null && nodeCursor.moveToFirst()) {
                String extension = nodeCursor.getString(nodeCursor
                        .getColumnIndex("content_extension"));
                long size = nodeCursor.getLong(nodeCursor
                        .getColumnIndex("content_size"));
                long duration = nodeCursor.getLong(nodeCursor
                        .getColumnIndex("video_duration"));

                jsonBuilder.mFileExtension = extension;
                // setFileDuration returns the builder, which lets the size string be assigned on
                // the same line.
                jsonBuilder.setFileDuration(duration).mFileSizeBytes = Long.toString(size);
            }
        } finally {
            // Closes the cursor even if the query or a column read throws.
            IOUtils.closeQuietly(nodeCursor);
        }
    }
}
