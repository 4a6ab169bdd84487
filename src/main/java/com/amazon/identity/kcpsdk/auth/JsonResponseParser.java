/*
 * Collects a streamed response body in memory. When the body ends, it decodes the bytes as UTF-8
 * JSON and passes the object to a JsonConverter to produce the typed result. Headers are always
 * accepted, so every response reaches body parsing. A body that is not a JSON object sets a
 * malformed-body parse error and leaves the result null.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.auth.device.utils.AppLog;
import com.amazon.identity.kcpsdk.common.ParseError;
import com.amazon.identity.kcpsdk.common.WebResponseHeaders;
import com.amazon.identity.kcpsdk.common.WebResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseParser<T> extends WebResponseParser<T> {
    private static final String TAG = JsonResponseParser.class.getName();
    private final JsonConverter<T> converter;
    private final ByteArrayOutputStream buffer;
    private T result;

    public JsonResponseParser(String name, JsonConverter<T> converter) {
        super(name);
        this.buffer = new ByteArrayOutputStream();
        this.result = null;
        this.converter = converter;
    }

    @Override
    public final T getResult() {
        return this.result;
    }

    @Override
    protected final boolean validateHeaders(WebResponseHeaders headers) {
        return true;
    }

    @Override
    protected final void parseBodyChunk(byte[] data, long length) {
        // Only the first length bytes of data are appended.
        this.buffer.write(data, 0, (int)length);
    }

    @Override
    protected final void onBodyComplete() {
        try {
            // Closing a ByteArrayOutputStream leaves its contents intact, so toByteArray below
            // still returns every buffered byte.
            this.buffer.close();
        } catch (IOException e) {
            AppLog.warn(TAG, " Failed to close buffer");
        }

        try {
            String body = new String(this.buffer.toByteArray(), "UTF-8");
            JSONObject json = new JSONObject(body);
            (new Object[1])[0] = json.toString();
            this.result = this.converter.convert(json);
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this wrap is not expected to run.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            this.setParseError(ParseError.ParseErrorMalformedBody);
        }

    }
}
