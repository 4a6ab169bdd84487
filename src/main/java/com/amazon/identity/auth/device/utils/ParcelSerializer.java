package com.amazon.identity.auth.device.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class used to serialize/deserialize objects to Parcel instances.
 */
@Deprecated
public final class ParcelSerializer {
    private static final String TAG = ParcelSerializer.class.getName();

    // Cannot be instantiated.
    private ParcelSerializer() {}

    /**
     * Only Maps with the key and value both being String types
     * are supported.
     *
     * @param val list of maps that serialized
     * @return base 64 string representation of the parcel. Will return NULL if val is NULL.
     */
    public static String serializeMapList(final Collection<Map<String, String>> val) {
        String serializedString = null;
        if (val != null) {
            final Parcel parcel = Parcel.obtain();
            try {
                // Each map is copied into a HashMap so every element is Serializable whatever Map
                // the caller passed. Together with ArrayList, this makes the cast below hold.
                final List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                for (final Map<String, String> singleMap : val) {
                    list.add(new HashMap<String,String>(singleMap));
                }
                parcel.writeSerializable((Serializable) list);

                serializedString = toBase64(parcel);
            } finally {
                // Recycling in finally returns the parcel to the pool even when writing throws.
                parcel.recycle();
            }
        }
        return serializedString;
    }

    /**
     * @param base64String base 64 string representation of the parcel
     */
    public static Collection<Map<String, String>> deserializeMapList(final String base64String) {
        Collection<Map<String, String>> map = null;
        if (base64String != null) {
            final Parcel parcel = toParcel(base64String);
            if (parcel != null) {
                try {
                    // The cast is unchecked. A payload of another shape fails only later, where
                    // the caller uses the elements.
                    map = (Collection<Map<String, String>>) parcel.readSerializable();
                } finally {
                    parcel.recycle();
                }
            }
        }
        return map;
    }

    /**
     * @param bundle bundle to be serialized
     */
    public static String serializeBundle(final Bundle bundle) {
        String serializedString = null;
        if (bundle != null) {
            final Parcel parcel = Parcel.obtain();
            try {
                parcel.writeBundle(bundle);
                serializedString = toBase64(parcel);
            } finally {
                parcel.recycle();
            }
        }
        return serializedString;
    }

    /**
     * @param serializedString serialized bundle
     */
    public static Bundle deserializeBundle(final String serializedString) {
        Bundle bundle = null;
        try {
            if (serializedString != null) {
                final Parcel parcel = toParcel(serializedString);
                if (parcel != null) {
                    try {
                        // Any failure, including malformed Base64 or a corrupt parcel, is logged
                        // and yields null instead of propagating.
                        bundle = parcel.readBundle();
                    } finally {
                        parcel.recycle();
                    }
                }
            }
        } catch(Exception e) {
            AppLog.errorWithThrowable(TAG, "Failed to deserialize parcel", e);
        }
        return bundle;
    }

    /**
     * Gets the base 64 representation of the parcel.
     */
    private static String toBase64(final Parcel parcel) {
        String base64String;
        // marshall copies all written data, independent of the current position.
        final byte[] bytes = parcel.marshall();
        // DEFAULT inserts line breaks. toParcel decodes with the same flag, so the two must stay
        // matched.
        base64String = android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
        return base64String;
    }

    /**
     * Converts base 64 string to Parcel.
     *
     * @param base64String String to be converted to parcel object
     * @return The created parcel, positioned at its start. The caller must recycle it.
     */
    private static Parcel toParcel(final String base64String) {
        // Decode the string.
        final byte[] decodedBytes = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);
        // Malformed input makes decode throw IllegalArgumentException rather than return null.
        // Only deserializeBundle catches it.
        if (decodedBytes == null) {
            return null;
        }

        final Parcel parcel =  Parcel.obtain();
        parcel.unmarshall(decodedBytes, 0, decodedBytes.length);
        // unmarshall leaves the position at the end, so it must be rewound before any read.
        parcel.setDataPosition(0);

        return parcel;
    }

    /**
     * To be used to deserialize objects which were stored with the serializable mechanism.
     *
     * @param serial the serial version of the object
     * @return the deserialized object
     */
    public static Serializable deserializeObject(final String serial) {
        Serializable deserialized = null;
        if (serial != null) {
            final Parcel parcel = toParcel(serial);

            try {
                // Reads data written by writeSerializable, such as the output of serializeMapList.
                deserialized = parcel.readSerializable();
            } finally {
                parcel.recycle();
            }
        }
        return deserialized;
    }
}
