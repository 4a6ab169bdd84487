package com.amazon.mixtape.utils;

import com.amazon.clouddrive.model.Node;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * Centralized areas where we deal with time-based values.
 */
public final class DateUtils {
    /**
     * Cache the far-future timestamp. Content dates after this date are treated as invalid.
     */
    private static final Lazy<Long> TOO_FAR_IN_FUTURE_DATE = new Lazy<Long>() {
        @Override
        public Long instantiateItem() {
            return parseFarFutureDate();
        }

        // The upper bound for content dates. A ParseException surfaces as IllegalStateException on
        // the first get().
        private Long parseFarFutureDate() {
            try {
                final String STR_DATE = "9999-12-31T23:59:59.999Z";
                return ISO8601.getUnixTimestampFromString(STR_DATE);
            } catch (final ParseException pE) {
                throw new IllegalStateException("Failed to create the zero date.", pE);
            }
        }
    };

    /**
     * Cache the zero-date timestamp, parsed from "0000-00-00T00:00:00.000Z".
     */
    public static final Lazy<Long> ZERO_DATE = new Lazy<Long>() {
        @Override
        public Long instantiateItem() {
            return parseZeroDate();
        }

        // A ParseException surfaces as IllegalStateException on the first get().
        private Long parseZeroDate() {
            try {
                final String STR_DATE = "0000-00-00T00:00:00.000Z";
                return ISO8601.getUnixTimestampFromString(STR_DATE);

            } catch (final ParseException pE) {
                throw new IllegalStateException("Failed to create the zero date.", pE);
            }
        }
    };

    /**
     * Determine the date a node is sorted by: its content date if that is usable, otherwise its
     * created date.
     * @param inNode The Node to determine the sort date of.
     * @return A Unix timestamp derived from the contentDate or createdDate, or the zero date.
     */
    public static long getSortDate(final Node inNode) {
        long timestampLongValue;
        if (inNode.getContentProperties() == null) {
            // Node has no content properties; it sorts with the zero date.
            timestampLongValue = ZERO_DATE.get();
        } else {
            try {
                final String contentDateISOstring = inNode.getContentProperties().getContentDate();
                final String createdDateISOstring = inNode.getCreatedDate();

                // A missing or empty content date falls back to the created date. If that fails to
                // parse, the catch below yields the zero date.
                if (contentDateISOstring == null || contentDateISOstring.isEmpty()) {
                    // This document has no content date. Use the createdDate instead.
                    timestampLongValue = ISO8601.getUnixTimestampFromString(createdDateISOstring);
                } else {
                    timestampLongValue = ISO8601.getUnixTimestampFromString(contentDateISOstring);

                    // Content dates beyond the far-future date or within a day of the epoch are
                    // treated as unset.
                    final boolean IS_DATE_SANE =
                            timestampLongValue <= TOO_FAR_IN_FUTURE_DATE.get()
                            && Math.abs(timestampLongValue) > 86399999L;
                    if (!IS_DATE_SANE) {
                        // Sort this node as if its date were identical to the creation date.
                        timestampLongValue = ISO8601.getUnixTimestampFromString(createdDateISOstring);
                    } else if (inNode.getContentProperties().getImage() != null) {
                        // Correct the date for the local timezone.
                        final TimeZone timezone = TimeZone.getDefault();
                        final int offsetForTimezone = timezone.getOffset(timestampLongValue);
                        timestampLongValue = timestampLongValue - offsetForTimezone;
                    }
                }
            } catch (final ParseException pE) {
                // Any parse failure, of either the content or the created date, sorts the node at
                // the zero date.
                timestampLongValue = ZERO_DATE.get();
            }
        }
        return timestampLongValue;
    }
}
