/*
 * Builds a base URL string by prefixing a scheme to a domain, looking up the domain from the
 * environment when none is given.
 */
package com.amazon.identity.auth.device.endpoint;

import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.env.EnvironmentUtils;

import java.util.Locale;

public final class TokenRequestHelpers
{
    private static final String TAG;
    
    static {
        TAG = TokenRequestHelpers.class.getName();
    }
    
    private TokenRequestHelpers() {
    }
    
    public static String buildBaseUrl(final Bundle bundle, final PROTOCOL protocol, String domain) {
        if (TextUtils.isEmpty(domain)) {
            if (bundle != null) {
                domain = EnvironmentUtils.getInstance().getDomain(bundle);
            }
            else {
                domain = EnvironmentUtils.getInstance().getDefaultDomain();
            }
        }
        return protocol.toString() + domain;
    }
    
    public enum PROTOCOL
    {
        HTTPS;
        
        @Override
        public final String toString() {
            return super.toString().toLowerCase(Locale.US) + "://";
        }
    }
}
