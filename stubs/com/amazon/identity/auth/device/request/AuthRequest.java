// Stand-in for the sign-in service SDK's request.AuthRequest (sign-in service machinery): the base of a JSON
// request to the sign-in service; subclasses give its verb, path, headers and parameters.
package com.amazon.identity.auth.device.request;

import android.os.Bundle;

import com.amazon.identity.auth.device.framework.AppSettings;
import com.amazon.identity.auth.device.framework.RequestEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public abstract class AuthRequest {
    protected final AppSettings serviceContext;

    public AuthRequest(AppSettings serviceContext, Bundle options, RequestEnvironment environment) {
        this.serviceContext = serviceContext;
    }

    protected abstract String getHttpVerb();

    protected abstract Map<String, String> getHeaders();

    protected abstract JSONObject getParameters() throws JSONException;

    protected abstract String getPath();
}
