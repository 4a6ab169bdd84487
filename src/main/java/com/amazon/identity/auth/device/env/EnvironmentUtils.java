/*
 * Defines an environment abstraction whose swappable static implementation supplies domains, ports
 * and the environment type. It also provides shared helpers that resolve a domain or a marketplace
 * domain from a client Bundle. Callers reach the current implementation through getInstance, and
 * the static initializer installs DefaultEnvironmentImpl. Bundle-based lookups prefer values the
 * client supplied explicitly and fall back to a region-based root taken from BundleValues.
 */
package com.amazon.identity.auth.device.env;

import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.utils.AppLog;
import com.amazon.identity.auth.device.utils.BundleValues;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class EnvironmentUtils
{
    private static final String TAG;
    static final Map<String, String> endpointOverrides;
    /**
     * Volatile so that a replacement implementation written by one thread is seen by other threads
     * calling getInstance.
     */
    static volatile EnvironmentUtils implementation;
    
    static {
        endpointOverrides = new HashMap<String, String>();
        implementation = new DefaultEnvironmentImpl();
        TAG = EnvironmentUtils.class.getName();
    }
    
    public static EnvironmentUtils getInstance() {
        return EnvironmentUtils.implementation;
    }
    
    /**
     * Only the prod constant counts here; devo and pre_prod both return false.
     */
    public static boolean isProdEnvironment() {
        return EnvironmentUtils.implementation.getEnvironment() == Environment.prod;
    }
    
    /**
     * The port is always 443; s becomes the host and s2 the file (path) part of the URL.
     */
    public static URL buildHttpsUrl(final String s, final String s2) throws MalformedURLException {
        return new URL("https", s, 443, s2);
    }
    
    public abstract String getAccountDomain();
    
    public abstract String getApiDomain(final String p0);
    
    public abstract String getAuthDomain();
    
    public abstract String getCookieDomain();
    
    public abstract String getDefaultDomain();
    
    public abstract String getDeviceDomain();
    
    protected abstract Environment getEnvironment();
    
    public abstract String getEndpointFromBundle(final Bundle p0);
    
    public abstract String getFallbackDomain();
    
    protected abstract String getDomainFromBundle(final Bundle p0);
    
    /**
     * Prefers a domain the subclass extracts from the bundle; if that is null or empty, the region
     * from BundleValues selects the root domain instead.
     */
    public final String getDomain(final Bundle bundle) {
        final String domainFromBundle = this.getDomainFromBundle(bundle);
        String rootDomain;
        if (TextUtils.isEmpty(domainFromBundle)) {
            rootDomain = this.getRootDomain(BundleValues.getRegion(bundle));
        }
        else {
            rootDomain = domainFromBundle;
        }
        return rootDomain;
    }
    
    public abstract int getHttpPort();
    
    public abstract int getHttpsPort();
    
    /**
     * Checks the nested "marketplace_bundle" for a non-empty "marketplace_domain" first; a null
     * bundle, a missing nested bundle or an empty value falls through to the region-based
     * marketplace root.
     */
    public final String getMarketplaceDomain(final Bundle bundle) {
        String marketplaceRoot;
        if (bundle != null) {
            final Bundle marketplaceBundle = bundle.getBundle("marketplace_bundle");
            if (marketplaceBundle != null) {
                marketplaceRoot = marketplaceBundle.getString("marketplace_domain");
                if (!TextUtils.isEmpty(marketplaceRoot)) {
                    AppLog.log(TAG, "Using client passed marketplace domain root: " + marketplaceRoot);
                    return marketplaceRoot;
                }
            }
        }
        marketplaceRoot = this.getMarketplaceRoot(BundleValues.getRegion(bundle));
        return marketplaceRoot;
    }
    
    public abstract String getRegionDomain();
    
    public abstract String getRootDomain(final String p0);
    
    public abstract String getWebDomain();
    
    public abstract String getTokenDomain();
    
    public abstract String getMarketplaceRoot(final String p0);
    
    public enum Environment
    {
        devo, 
        pre_prod, 
        prod;
    }
}
