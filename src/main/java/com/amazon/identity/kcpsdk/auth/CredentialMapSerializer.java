/*
 * Converts a map of maps of strings into one JSON object of nested JSON objects, and back again.
 * Outer keys become top-level fields, and each inner map becomes an object of string fields.
 * deserialize reads the layout that serialize writes.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.auth.device.utils.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CredentialMapSerializer {
    private static final String TAG = CredentialMapSerializer.class.getName();

    private CredentialMapSerializer() {
    }

    public static String serialize(Map<String, Map<String, String>> credentialMap) {
        // An empty map serializes to null, not to an empty JSON object, and deserialize turns null
        // back into null, so an empty map comes back as null.
        if (credentialMap.size() == 0) {
            return null;
        } else {
            try {
                JSONObject json = new JSONObject();
                Iterator outerIterator = credentialMap.entrySet().iterator();

                while(outerIterator.hasNext()) {
                    Map.Entry outerEntry = (Map.Entry)outerIterator.next();
                    JSONObject innerJson = new JSONObject();
                    Iterator innerIterator = ((Map)outerEntry.getValue()).entrySet().iterator();

                    while(innerIterator.hasNext()) {
                        Map.Entry innerEntry = (Map.Entry)innerIterator.next();
                        // putOpt skips any entry whose key or value is null, so null credential
                        // values are dropped rather than written.
                        innerJson.putOpt((String)innerEntry.getKey(), innerEntry.getValue());
                    }

                    json.put((String)outerEntry.getKey(), innerJson);
                }

                return json.toString();
            } catch (JSONException e) {
                // Any JSONException is rethrown unchecked, so callers of serialize handle no
                // checked exception.
                throw new RuntimeException(e);
            }
        }
    }

    public static Map<String, Map<String, String>> deserialize(String serialized) {
        if (serialized == null) {
            return null;
        } else {
            HashMap credentialMap = new HashMap();

            try {
                JSONObject json = new JSONObject(serialized);
                Iterator outerKeys = json.keys();

                while(outerKeys.hasNext()) {
                    String outerKey = (String)outerKeys.next();
                    // getJSONObject throws if a top-level value is not an object, and getString
                    // throws if an inner key is missing, which ends parsing at that point.
                    JSONObject innerJson = json.getJSONObject(outerKey);
                    Iterator innerKeys = innerJson.keys();
                    HashMap innerMap = new HashMap();

                    while(innerKeys.hasNext()) {
                        String innerKey = (String)innerKeys.next();
                        innerMap.put(innerKey, innerJson.getString(innerKey));
                    }

                    credentialMap.put(outerKey, innerMap);
                }
            } catch (JSONException e) {
                // Only the exception type is logged; its message may contain the credential data.
                AppLog.warnFormatted(TAG, "CredentialMapSerializer.toMap failed - ignoring the credentials received: %s", e.getClass().getName());
            }

            // Entries read before a JSON error stay in the map, so malformed input yields a
            // partial or empty map, never null.
            return credentialMap;
        }
    }
}
