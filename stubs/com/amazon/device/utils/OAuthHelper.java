// Stand-in for the crash-reporting service's OAuthHelper: supplies the signed-in account's token.
package com.amazon.device.utils;

public interface OAuthHelper {
    String getAccessToken() throws Exception;
}
