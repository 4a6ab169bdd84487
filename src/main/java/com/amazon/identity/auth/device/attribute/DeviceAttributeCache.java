package com.amazon.identity.auth.device.attribute;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.identity.auth.device.utils.AppLog;

import java.util.EnumMap;

/**
 * This class is a holder for caching device attributes.
 */
public final class DeviceAttributeCache {
    private static final String LOG_TAG = DeviceAttributeCache.class.getName();
    private static final DeviceAttributeCache INSTANCE = new DeviceAttributeCache();
    private final EnumMap<DeviceAttribute, Object> attributeValues =
            new EnumMap<DeviceAttribute, Object>(DeviceAttribute.class);

    private DeviceAttributeCache() {
    }

    public static DeviceAttributeCache getInstance() {
        return INSTANCE;
    }

    /**
     * The lock also covers the fetch, so concurrent callers wait for one fetch and then see the
     * cached value.
     */
    public synchronized final Object getAttribute(final Context context, final DeviceAttribute attr) {
        final Object value = attributeValues.get(attr);
        // A stored null counts as a miss, so null results are fetched again on every call.
        if (null != value) {
            return value;
        }
        return fetchAttribute(context, attr);
    }

    /*
     * We should only be grabbing the attribute if it's not already in our
     * cached device attribute map. Empty strings are returned but not cached.
     */
    private synchronized Object fetchAttribute(final Context context, final DeviceAttribute attr) {
        final Object value = attr.fetchValue(context);
        // Empty strings are not cached, so each later call fetches again until a non-empty value
        // comes back.
        if (value instanceof String && TextUtils.isEmpty((String)value)) {
            return value;
        }
        AppLog.debug(
                LOG_TAG,
                String.format("Setting device attribute %s to %s", attr.toString(), value));
        attributeValues.put(attr, value);
        return value;
    }
}
