/*
 * Defines cookie storage whose public get and put methods forward to two abstract hooks. The
 * global variants pass null as the first argument, and the other variants pass the caller's first
 * value, so subclasses see a null first argument for the global cookies.
 */
package com.amazon.identity.auth.device.storage;

import android.content.Context;

import com.amazon.identity.auth.device.token.MAPCookie;

import java.util.List;
import java.util.Map;

public abstract class CookieStorage {
	public final List<MAPCookie> getGlobalCookies(final String s) {
		return loadCookies(null, s);
	}

	public final List<MAPCookie> getCookies(final String s, final String s2) {
		return loadCookies(s, s2);
	}

	public final void putGlobalCookies(final String s, final List<MAPCookie> list) {
		storeCookies(null, s, list);
	}

	public final void putCookies(final String s, final String s2, final List<MAPCookie> list) {
		storeCookies(s, s2, list);
	}

	public abstract Map<String, String> getCookieAttributes(final String p0, final List<MAPCookie> p1, final String p2);

	protected abstract void storeCookies(final String p0, final String p1, final List<MAPCookie> p2);

	public abstract boolean isSupported(final Context p0, final String p1);

	protected abstract List<MAPCookie> loadCookies(final String p0, final String p1);
}
