/*
 * Maps a country code to sign-in portal settings. "CN" and "JP" get their own domain and
 * association handle, and any other code falls back to amazon.com and the _us handle.
 */
package com.amazon.drive.identity;

public class MAPDomainUtil {
    public static String getAuthPortalDomain(final String localeCountryCode) {
        String domain;

        // Calling equals on the literal keeps a null code from throwing. Matching is
        // case-sensitive, so "cn" gets the default.
        if ("CN".equals(localeCountryCode)) {
            domain = "amazon.cn";
        } else if ("JP".equals(localeCountryCode)) {
            domain = "amazon.co.jp";
        } else {
            domain = "amazon.com";
        }

        return domain;
    }

    public static String getAuthPortalAssociationHandle(final String localeCountryCode) {
        String associationHandle;

        if ("CN".equals(localeCountryCode)) {
            associationHandle = "amzn_clouddrive_files_cn";
        } else if ("JP".equals(localeCountryCode)) {
            associationHandle = "amzn_clouddrive_files_jp";
        } else {
            associationHandle = "amzn_clouddrive_files_us";
        }
        return associationHandle;
    }
}
