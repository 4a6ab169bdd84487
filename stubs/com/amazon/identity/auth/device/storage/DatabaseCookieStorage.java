// Stand-in for the sign-in service SDK's DatabaseCookieStorage (sign-in service machinery): the stand-in keeps no
// sign-in cookies, since there are no sign-in web pages.
package com.amazon.identity.auth.device.storage;

import android.content.Context;

import com.amazon.identity.auth.device.token.MAPCookie;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseCookieStorage extends CookieStorage {
    public DatabaseCookieStorage(Context context) {
    }

    @Override
    public Map<String, String> getCookieAttributes(String account, List<MAPCookie> cookies, String url) {
        return Collections.emptyMap();
    }

    @Override
    protected void storeCookies(String account, String domain, List<MAPCookie> cookies) {
    }

    @Override
    public boolean isSupported(Context context, String account) {
        return true;
    }

    @Override
    protected List<MAPCookie> loadCookies(String account, String domain) {
        return Collections.emptyList();
    }
}
