/*
 * Names the XML namespace and attribute keys that FpsFragment reads from its layout tag to set the
 * time window and label text.
 */
package com.amazon.boombox;

public class Attributes {
    public static final String PACKAGE_NAME = "http://schemas.android.com/apk/lib/com.amazon.boombox";

    public static final String ATTR_URI = "uri";
    public static final String ATTR_MAX_QUALITY = "maxQuality";
    public static final String ATTR_CACHE_SIZE = "cacheSize";

    /** Milliseconds to compute the FPS over. **/
    public static final String TIME_WINDOW = "timeWindow";
    /**
     * A label prefix, not a full format string: a numeric specifier is appended after it.
     */
    public static final String FPS_TEXT = "fpsText";
    public static final String JITTER_TEXT = "jitterText";
}
