/*
 * Creates CSM transitions, either a plain or a delayed one.
 */
package com.amazon.identity.platform.metric.csm;

public interface MAPCSMTransitionFactory {
	MAPCSMTransition getMAPCSMTransitionFactory();

	MAPCSMTransition getDelayedMAPCSMTransitionFactory();
}
