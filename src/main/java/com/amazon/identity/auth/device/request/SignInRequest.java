/*
 * Builds the sign-in call: a POST to /auth/signin whose JSON body is a SignInRequestData filled
 * from the caller's options Bundle, the stored session cookie and the device info service. The
 * overrides hand the verb, headers, body and path to AuthRequest. The inherited serviceContext
 * supplies the data store, the device info service, the feature flags and package lookups. A value
 * that fails its validity check is logged as a warning and left unset; it does not abort building
 * the body.
 */
package com.amazon.identity.auth.device.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.features.Feature;
import com.amazon.identity.auth.device.framework.DeviceInfoService;
import com.amazon.identity.auth.device.framework.AppSettings;
import com.amazon.identity.auth.device.framework.RequestEnvironment;
import com.amazon.identity.auth.device.storage.DeviceDataStore;
import com.amazon.identity.auth.device.utils.PackageUtils;
import com.amazon.identity.auth.device.utils.AppLog;
import com.amazon.identity.kcpsdk.auth.SignInRequestData;
import com.amazon.identity.kcpsdk.common.LocaleUtils;
import com.amazon.identity.kcpsdk.common.ValidationUtils;
import com.amazon.identity.kcpsdk.common.SoftwareVersion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInRequest extends AuthRequest
{
    private static final String TAG;
    private final DeviceInfoService deviceInfo;
    private final Bundle options;
    private final DeviceDataStore storage;
    
    static {
        TAG = SignInRequest.class.getName();
    }
    
    public SignInRequest(final Bundle options, final Context context, final RequestEnvironment environment) {
        super(AppSettings.getInstance(context), options, environment);
        this.options = options;
        this.storage = serviceContext.getDataStore();
        // Looked up by the "dcp_device_info" service name; getParameters reads the serial number,
        // device type and software version from it.
        this.deviceInfo = (DeviceInfoService)serviceContext.getSystemService("dcp_device_info");
    }
    
    @Override
    protected final String getHttpVerb() {
        return "POST";
    }
    
    @Override
    protected final Map<String, String> getHeaders() {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        // Accept-Language is added only when the UseDeviceLocaleAsLanguagePreference feature is
        // on, and is read from the JVM default locale on each call, so a locale change shows up on
        // the next request; otherwise the header map is empty.
        if (serviceContext.getFeatures().isEnabled(Feature.UseDeviceLocaleAsLanguagePreference)) {
            hashMap.put("Accept-Language", LocaleUtils.toLanguageTag(Locale.getDefault()));
        }
        return hashMap;
    }
    
    @Override
    protected final JSONObject getParameters() throws JSONException {
        final SignInRequestData signInData = new SignInRequestData();
        final String directedId = this.options.getString("com.amazon.dcp.sso.property.account.acctId");
        final String userId = this.options.getString("authAccount");
        final String password = this.options.getString("password");
        final String accessToken = this.options.getString("com.amazon.dcp.sso.token.oauth.amazon.access_token");
        final boolean disableGlobalSignin = this.options.getBoolean("disable_global_signin");
        // A directed id makes the sign-in account-bound: the directed id itself is sent only when
        // no access token is supplied, otherwise the token is sent in its place, and in both cases
        // the sid cookie stored under that id is looked up.
        if (!TextUtils.isEmpty((CharSequence)directedId)) {
            if (TextUtils.isEmpty((CharSequence)accessToken)) {
                if (ValidationUtils.isNullOrEmpty(directedId)) {
                    AppLog.debug(SignInRequestData.TAG, " isValidDirectedId: returning false because a null or empty directedId was given.");
                    AppLog.warn(SignInRequestData.TAG, " setDirectedId: directedId was invalid. Cannot be set.");
                }
                else {
                    signInData.directedId = directedId;
                }
            }
            else if (TextUtils.isEmpty((CharSequence)accessToken)) {
                AppLog.warn(SignInRequestData.TAG, "setAccessToken: access_token is not empty. Cannot be set.");
            }
            else {
                signInData.accessToken = accessToken;
            }
            final String sessionId = this.storage.getToken(directedId, "com.amazon.dcp.sso.token.cookie.sid");
            // Only a non-empty stored sid is attached; the regex removes at most one quote at each
            // end, so "abc" with surrounding quotes becomes abc while inner quotes are kept.
            if (!TextUtils.isEmpty((CharSequence)sessionId)) {
                // Strip surrounding quotes from the stored cookie value
                signInData.sessionId = sessionId.replaceAll("^\"|\"$", "");
            }
        }
        // The user id is optional; an absent or empty authAccount simply leaves it out without any
        // warning.
        if (!TextUtils.isEmpty((CharSequence)userId)) {
            if (ValidationUtils.isNullOrEmpty(userId)) {
                AppLog.debug(SignInRequestData.TAG, " isValidUserID: returning false because a null or empty user ID was given.");
                AppLog.warn(SignInRequestData.TAG, " setUserID: userID was invalid. Cannot be set.");
            }
            else {
                signInData.userId = userId;
            }
        }
        // Unlike the user id, the password is checked even when absent, so a token or directed-id
        // sign-in without a password still logs these warnings.
        if (ValidationUtils.isNullOrEmpty(password)) {
            AppLog.debug(SignInRequestData.TAG, " isValidPassword: returning false because a null or empty password was given.");
            AppLog.warn(SignInRequestData.TAG, " setPassword: password was invalid. Cannot be set.");
        }
        else {
            signInData.password = password;
        }
        final DeviceInfoService deviceInfo = this.deviceInfo;
        final String deviceSerialNumber = deviceInfo.getDeviceSerialNumber();
        // Device fields come from the device info service rather than the options, and each is
        // kept only if it passes its own validity check.
        if (!ValidationUtils.isValidDeviceSerialNumber(deviceSerialNumber)) {
            AppLog.warn(SignInRequestData.TAG, " setDeviceSerialNumber: device serial number was invalid. Cannot be set.");
        }
        else {
            signInData.deviceSerialNumber = deviceSerialNumber;
        }
        final String deviceType = deviceInfo.getDeviceType();
        if (!ValidationUtils.isValidDeviceType(deviceType)) {
            AppLog.warn(SignInRequestData.TAG, " setDeviceType: deviceType was invalid. Cannot be set.");
        }
        else {
            signInData.deviceType = deviceType;
        }
        final SoftwareVersion softwareVersion = deviceInfo.getSoftwareVersion();
        if (!softwareVersion.isValid()) {
            AppLog.warn(SignInRequestData.TAG, " setDeviceSoftwareVersion: device software version is invalid. Cannot be set.");
        }
        else {
            signInData.softwareVersion = softwareVersion;
        }
        signInData.platformInfo = com.amazon.identity.kcpsdk.auth.AuthPlatformInfo.create();
        // Metadata is collected with the serial number read again from the service, whether or not
        // it passed validation above.
        final String metadata = com.amazon.identity.auth.device.metadata.MetadataCollector.collect(this.serviceContext, this.deviceInfo.getDeviceSerialNumber());
        signInData.deviceMetadata = metadata;
        // The calling package is attached when given. Its version is added as a decimal string
        // only when the package lookup returns one, and a null package skips both.
        final String callingPackage = this.options.getString("calling_package");
        if (callingPackage != null) {
            signInData.callingPackage = callingPackage;
            final Integer packageVersion = PackageUtils.getPackageVersion(this.serviceContext, callingPackage);
            if (packageVersion != null) {
                signInData.callingPackageVersion = Integer.toString(packageVersion);
            }
        }
        // The disable flag is inverted, and getBoolean yields false for a missing key, so global
        // sign-in is sent as enabled unless disable_global_signin is explicitly true.
        if (disableGlobalSignin) {
            signInData.globalSignInEnabled = false;
        }
        else {
            signInData.globalSignInEnabled = true;
        }
        return signInData.toJson();
    }
    
    @Override
    protected final String getPath() {
        return "/auth/signin";
    }
}
