/*
 * Builds a new cookie storage on each call: database-backed when PlatformUtils.useDatabaseCookies
 * returns true for the platform's context, preference-backed otherwise.
 */
package com.amazon.identity.auth.device.storage;

import android.content.Context;

import com.amazon.identity.auth.device.framework.SsoPlatform;
import com.amazon.identity.platform.util.PlatformUtils;

public final class CookieStorageFactory {
	private final Context mContext;
	private final SsoPlatform platform;

	public CookieStorageFactory(final Context mContext) {
		this.mContext = mContext;
		// The "sso_platform" service must be an SsoPlatform, or this cast throws
		// ClassCastException.
		platform = (SsoPlatform) mContext.getSystemService("sso_platform");
	}

	public final CookieStorage getCookieStorage() {
		if (PlatformUtils.useDatabaseCookies(this.platform.mContext)) {
			return new DatabaseCookieStorage(this.mContext);
		}
		return new PreferenceCookieStorage(this.mContext);
	}
}
