/*
 * Assembles signed tokens from two segments and a signature. The header holds only the typ field,
 * and the payload is the caller's JSON. Each is turned into JSON text, encoded as UTF-8 and then
 * as Base64url with no padding or line breaks. The subclass signature over these two segments is
 * then appended in the same encoding. getInstance asks a static factory for a new signer on each
 * call, and returns null while no factory is set.
 */
package com.amazon.identity.kcpsdk.auth;

import android.util.Base64;

import com.amazon.identity.auth.device.utils.AppLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds compact tokens of the form header.payload.signature. Subclasses sign the UTF-8 bytes of
 * header.payload.
 */
public abstract class JwtSigner {
    private static final String TAG;
    private static JwtSignerFactory factory;
    /**
     * Subclasses set enabled; buildToken does not check it, so callers must consult isEnabled
     * themselves.
     */
    protected boolean enabled;

    static {
        TAG = JwtSigner.class.getName();
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String buildToken(String type, JSONObject payload) {
        JSONObject header = new JSONObject();
        try {
            header.put("typ", type);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        String headerEncoded = encodeSegment(header);
        String signingInput = headerEncoded + "." + encodeSegment(payload);
        byte[] signature;
        try {
            signature = computeSignature(signingInput.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // The segments are joined with dots; URL-safe Base64 never produces a dot, so the three
        // parts split cleanly.
        return signingInput + "." + Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    abstract byte[] computeSignature(byte[] signingInput);

    private static String encodeSegment(JSONObject payload) {
        try {
            return Base64.encodeToString(payload.toString().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized JwtSigner getInstance() {
        if (factory == null) {
            AppLog.info(TAG, "Jwt Signer Factory is null");
            return null;
        } else {
            JwtSigner signer = factory.createSigner();
            AppLog.info(TAG, "Jwt Signer is: " + signer.getClass().getSimpleName());
            return signer;
        }
    }
}
