// Stand-in for the sign-in service SDK's SignInRequestData (sign-in service machinery): the fields of a
// sign-in request, as JSON.
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.SoftwareVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInRequestData {
    public static final String TAG = SignInRequestData.class.getName();
    public String directedId;
    public String accessToken;
    public String sessionId;
    public String userId;
    public String password;
    public String deviceSerialNumber;
    public String deviceType;
    public String callingPackage;
    public String callingPackageVersion;
    public String deviceMetadata;
    public SoftwareVersion softwareVersion;
    public AuthPlatformInfo platformInfo;
    public boolean globalSignInEnabled;

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.putOpt("directedId", directedId);
        json.putOpt("accessToken", accessToken);
        json.putOpt("sessionId", sessionId);
        json.putOpt("userId", userId);
        json.putOpt("password", password);
        json.putOpt("deviceSerialNumber", deviceSerialNumber);
        json.putOpt("deviceType", deviceType);
        json.putOpt("callingPackage", callingPackage);
        json.putOpt("callingPackageVersion", callingPackageVersion);
        json.putOpt("deviceMetadata", deviceMetadata);
        if (softwareVersion != null) {
            json.putOpt("softwareVersion", softwareVersion.version);
        }
        if (platformInfo != null) {
            json.put("platformSdkVersion", platformInfo.mSdkVersion);
        }
        json.put("globalSignInEnabled", globalSignInEnabled);
        return json;
    }
}
