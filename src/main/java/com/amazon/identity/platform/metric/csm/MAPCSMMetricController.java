/*
 * Tracks one CSM transition and the Weblab treatment for a context. beginTransition reads the
 * treatment and, when eligible, takes a transition from the reflectively loaded factory.
 * clearTransition drops it, so transition is only non-null between the two calls.
 */
package com.amazon.identity.platform.metric.csm;

import android.content.Context;

import com.amazon.identity.platform.weblab.Weblab;

public class MAPCSMMetricController {
	private static final String TAG = MAPCSMMetricController.class.getName();

	public MAPCSMTransition transition;
	public Weblab.Treatment treatment;
	private final Context context;

	static void noOp() {
	}

	public MAPCSMMetricController(Context context) {
		this.context = context;
	}

	public final void beginTransition(long reportInterval) {

		// The treatment is stored even when it turns out ineligible.
		treatment = Weblab.MAP_MSHOP_ANDROID_CSM_METRICS.getTreatment(null);
		// Only T1 and T3 start a transition, and only with a loaded factory; otherwise the
		// transition field is left as it was.
		boolean isTreatmentEligible = treatment == Weblab.Treatment.T1 || treatment == Weblab.Treatment.T3;

		if (isTreatmentEligible && MAPCSMTransitionFactoryProvider.getInstance().factory != null) {
			// A positive interval selects the delayed transition; zero or negative, e.g. 0, falls
			// through to the plain one.
			if (reportInterval > 0L) {
				transition = MAPCSMTransitionFactoryProvider.getInstance().factory.getDelayedMAPCSMTransitionFactory();
			} else {
				transition = MAPCSMTransitionFactoryProvider.getInstance().factory.getMAPCSMTransitionFactory();
			}
			new StringBuilder().append(Weblab.MAP_MSHOP_ANDROID_CSM_METRICS.mName).append("_").append(treatment.toString());
		}
	}

	public final void clearTransition() {
		if (transition != null) {
			transition = null;
		}
	}
}
