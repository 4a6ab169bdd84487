/*
 * Holds the values sent or received while registering a device as public, mutable fields:
 * credentials, tokens, identifiers, challenge URLs, grouped headers and an optional error. Most
 * public constructors fill a different subset and delegate to one private constructor. That
 * constructor starts challenges and headersByGroup empty and sets extraParams to null. The
 * serial-only constructor skips it, so those collections stay null there.
 */
package com.amazon.identity.kcpsdk.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DeviceRegistrationData {
    private static final String TAG = DeviceRegistrationData.class.getName();
    public String clientId;
    public String clientSecret;
    public String pinSalt;
    public String pendingPin;
    public String authCode;
    public String scope;
    /**
     * Created by its field initializer, so it is non-null after every constructor, unlike
     * challenges and headersByGroup.
     */
    public JSONArray attributes = new JSONArray();
    public String deviceSerial;
    public String userId;
    public String deviceToken;
    public String deviceName;
    /**
     * Stays 0 when a constructor does not take an expiry.
     */
    public int    expiresIn;
    public String password;
    public String postalOrigin;
    public String redirectUri;
    public String mediaId;
    public List<UrlValuePair> challenges;
    public Map<String, Map<String, String>> headersByGroup;
    public String sessionId;
    public String nonce;
    public Map<String, String>              extraParams;
    public TokenInfo tokenInfo;
    public RegisterDeviceErrorWrapper registrationError;    // Can be set if there was an error

    /**
     * Only the serial is set; every other reference field except attributes stays null, including
     * challenges and headersByGroup, and expiresIn is 0.
     */
    public DeviceRegistrationData(String deviceSerial_) {
        deviceSerial = deviceSerial_;
    }

    private DeviceRegistrationData(final String userId_, final String deviceToken_,
            final String deviceName_, final int expiresIn_, final String password_,
            final String postalOrigin_, final String redirectUri_, final String mediaId_,
            final String sessionId_, final String nonce_, TokenInfo tokenInfo_,
            RegisterDeviceErrorWrapper error) {
        userId = userId_;
        deviceToken = deviceToken_;
        deviceName = deviceName_;
        expiresIn = expiresIn_;
        password = password_;
        postalOrigin = postalOrigin_;
        redirectUri = redirectUri_;
        mediaId = mediaId_;
        // Starting these empty makes challenges and headersByGroup non-null for every constructor
        // that reaches this one.
        challenges   = new ArrayList<UrlValuePair>();
        headersByGroup = new HashMap<String, Map<String, String>>();
        sessionId = sessionId_;
        nonce = nonce_;
        extraParams = null;
        tokenInfo = tokenInfo_;
        registrationError = error;
    }

    /**
     * Constructor which carries only an error.
     * @param error What error to wrap and pass out
     */
    public DeviceRegistrationData(RegisterDeviceErrorWrapper error) {
        // The (byte) 0 only selects the private overload, since both take a single error wrapper;
        // the marker value is never read.
        this(error, (byte) 0);
    }

    public DeviceRegistrationData(final String userId_, final String password_,
            final String postalOrigin_, String redirectUri_, String mediaId_, String sessionId_) {
        this(userId_, null, null, 0, password_, postalOrigin_, redirectUri_, mediaId_, sessionId_, null, null, null);
    }

    public DeviceRegistrationData(final String userId_, final String deviceToken_,
            final String deviceName_, final int expiresIn_, final String postalOrigin_,
            String nonce_, RegisterDeviceErrorWrapper error) {
        this(userId_, deviceToken_, deviceName_, expiresIn_, null, postalOrigin_, null, null, null, nonce_, null, error);
    }

    /**
     * Result that carries just a token and an error, such as a token-only response; every other
     * field stays at its empty default.
     */
    public DeviceRegistrationData(TokenInfo token, RegisterDeviceErrorWrapper error) {
        this(null, null, null, 0, null, null, null, null, null, null, token, error);
    }

    /**
     * The marker parameter exists only to give this overload a distinct signature.
     */
    private DeviceRegistrationData(RegisterDeviceErrorWrapper error, byte marker) {
        this(null, null, null, 0, null, null, null, null, null, null, null, error);
    }
}
