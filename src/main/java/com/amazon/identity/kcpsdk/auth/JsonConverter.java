/*
 * Converts one parsed JSON object into a value of type T.
 */
package com.amazon.identity.kcpsdk.auth;

import org.json.JSONObject;

public interface JsonConverter<T> {
    T convert(JSONObject json);
}
