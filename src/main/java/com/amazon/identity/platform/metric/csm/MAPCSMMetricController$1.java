/*
 * Callback for a string result: a non-empty value loses its outer characters, and the controller's
 * transition is then cleared in every case.
 */
package com.amazon.identity.platform.metric.csm;

import android.text.TextUtils;
import android.webkit.ValueCallback;

public final class MAPCSMMetricController$1 implements ValueCallback {
	final MAPCSMMetricController val$controller;

	public MAPCSMMetricController$1(MAPCSMMetricController controller) {
		val$controller = controller;
	}

	@Override
	public final void onReceiveValue(Object result) {
		String jsonObjectString = (String) result;
		if (!TextUtils.isEmpty(jsonObjectString)) {
			// For a result such as "\"abc\"" this yields abc; an input must hold at least two
			// characters.
			String processedResult = jsonObjectString.substring(1, jsonObjectString.length() - 1);
			MAPCSMMetricController.noOp();
		}
		// Runs even for an empty or null result.
		val$controller.clearTransition();
	}
}
