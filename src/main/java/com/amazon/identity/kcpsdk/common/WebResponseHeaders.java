/*
 * Collects response headers in a map keyed by lower-cased name, plus a list of the names as given;
 * the timeout starts at 200.
 */
package com.amazon.identity.kcpsdk.common;

import com.amazon.identity.auth.device.utils.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebResponseHeaders
{
	private static final String TAG = WebResponseHeaders.class.getName();
	public final Map<String, String> headers = new HashMap<String, String>();
	private final List<String> headerNames = new ArrayList<String>();
	public long timeout;

	public WebResponseHeaders()
	{
		this.timeout = 200L;
	}

	public final void addHeader(String name, String value)
	{
		if ((name != null) && (value != null))
		{
			this.headerNames.add(name);
			// The US locale keeps lower-casing stable under any device locale; a repeated name
			// replaces the map value but adds another list entry.
			this.headers.put(name.toLowerCase(Locale.US), value);
			return;
		}
		AppLog.warn(TAG, "WebResponseHeaders: addHeader: Header cannot be added. Name or value was null.");
	}
}
