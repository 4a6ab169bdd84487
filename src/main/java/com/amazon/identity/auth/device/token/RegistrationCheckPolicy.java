/*
 * Decides whether a registration check is due for a given storage key. It reads that key's
 * last-check timestamp from device storage and returns true when none is stored or at least
 * checkInterval has passed. It always returns false when the platform context is exempt.
 */
package com.amazon.identity.auth.device.token;

import android.content.Context;

import com.amazon.identity.auth.device.framework.SsoPlatform;
import com.amazon.identity.auth.device.framework.AppSettings;
import com.amazon.identity.auth.device.storage.DeviceStorage;
import com.amazon.identity.auth.device.utils.TimeParser;
import com.amazon.identity.auth.device.utils.TimeUtils;
import com.amazon.identity.platform.util.PlatformUtils;

import java.util.concurrent.TimeUnit;

public final class RegistrationCheckPolicy {
	/**
	 * Minimum gap between checks, compared with elapsed wall-clock milliseconds.
	 */
	private static final long checkInterval = TimeUtils.hoursToUnit(1L,
			TimeUnit.MILLISECONDS);
	final SsoPlatform ssoPlatform;
	final DeviceStorage registrationStore;

	public RegistrationCheckPolicy(Context paramContext,
			DeviceStorage paramDeviceStorage) {
		this.ssoPlatform = ((SsoPlatform) AppSettings.getInstance(paramContext)
				.getSystemService("sso_platform"));
		this.registrationStore = paramDeviceStorage;
	}

	public final synchronized boolean needsRegistrationCheck(
			String paramString) {
		boolean result = false;
		Long lastCheckTime = null;
		if (!PlatformUtils.isExempt(this.ssoPlatform.mContext)) {
			String str = this.registrationStore.getValue(paramString,
					"3PLastRegistrationCheckTimeKey");
			if (str == null) {
				lastCheckTime = null;
			} else {
				lastCheckTime = TimeParser.parseLong(str);
			}
			// A missing or unparsed timestamp counts as never checked, so a check is due.
			if (lastCheckTime == null) {
				result = true;
			} else {
				// The boundary counts as due: with a last check at time T, calling at T plus
				// checkInterval gives true. If the clock moved backwards, elapsed time is
				// negative, so the result is false.
				boolean isLongerThanCheckInterval =  System
						.currentTimeMillis() - lastCheckTime >= checkInterval;
				if (isLongerThanCheckInterval) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}
}
