// Stand-in for the sign-in service SDK's DefaultEnvironmentImpl (sign-in service machinery): its service
// domains. The sign-in service can't be had, so every domain is this machine.
package com.amazon.identity.auth.device.env;

import android.os.Bundle;

class DefaultEnvironmentImpl extends EnvironmentUtils {
    private static final String DOMAIN = "localhost";

    @Override public String getAccountDomain() { return DOMAIN; }
    @Override public String getApiDomain(String region) { return DOMAIN; }
    @Override public String getAuthDomain() { return DOMAIN; }
    @Override public String getCookieDomain() { return DOMAIN; }
    @Override public String getDefaultDomain() { return DOMAIN; }
    @Override public String getDeviceDomain() { return DOMAIN; }
    @Override protected Environment getEnvironment() { return Environment.prod; }
    @Override public String getEndpointFromBundle(Bundle bundle) { return null; }
    @Override public String getFallbackDomain() { return DOMAIN; }
    @Override protected String getDomainFromBundle(Bundle bundle) { return bundle == null ? null : bundle.getString("com.amazon.identity.ap.domain"); }
    @Override public int getHttpPort() { return 80; }
    @Override public int getHttpsPort() { return 443; }
    @Override public String getRegionDomain() { return DOMAIN; }
    @Override public String getRootDomain(String region) { return DOMAIN; }
    @Override public String getWebDomain() { return DOMAIN; }
    @Override public String getTokenDomain() { return DOMAIN; }
    @Override public String getMarketplaceRoot(String region) { return DOMAIN; }
}
