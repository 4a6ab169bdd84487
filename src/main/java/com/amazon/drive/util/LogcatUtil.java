/*
 * Captures the current log buffer as text and builds timestamped names for log files. The LogType
 * enum maps a URI suffix to a category whose prefix starts the file name.
 */
package com.amazon.drive.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class LogcatUtil {
    private static final SimpleDateFormat LOG_CAT_FILE_DATE_FORMATTER
            = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss_SSSZ", Locale.US);

    public static String copyLogs() throws IOException {
        final StringBuilder builder = new StringBuilder();
        // The -d option makes logcat dump the buffer and exit, so the read loop ends at end of
        // stream. Each line is re-terminated with a newline, and no output yields an empty string.
        final Process process = Runtime.getRuntime().exec("logcat -d -v time");
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String line;
        while ((line = bufferedReader.readLine()) != null) {
            builder.append(line).append("\n");
        }
        bufferedReader.close();

        return builder.toString();
    }

    public static String getLogFileName(final LogType logType) {
        // The shared formatter is set to UTC before each use, so names carry UTC times. OTHER has
        // an empty prefix, so its names begin with a hyphen, followed by the timestamp and .txt.
        LOG_CAT_FILE_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        String createdAtTimeStamp = LOG_CAT_FILE_DATE_FORMATTER.format(new Date());
        return String.format("%s-%s.%s", logType.fileNamePrefix, createdAtTimeStamp, "txt");
    }

    public enum LogType {
        EMAIL("email"), PHONE("phone"), FEEDBACK("feedback"), OTHER("");
        final String fileNamePrefix;

        LogType(final String fileNamePrefix) {
            this.fileNamePrefix = fileNamePrefix;
        }

        public static LogType getType(final String uriSuffix) {
            final LogType reason;
            switch (uriSuffix) {
                case "phone":
                    reason = PHONE;
                    break;
                case "feedback":
                    reason = FEEDBACK;
                    break;
                case "":
                    // implies that the URL didnt have a trailing suffix
                    reason = EMAIL;
                    break;
                default:
                    reason = OTHER;
                    break;
            }
            return reason;
        }
    }
}
