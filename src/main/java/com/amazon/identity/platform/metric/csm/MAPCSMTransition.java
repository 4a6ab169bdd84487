package com.amazon.identity.platform.metric.csm;

/**
 * One measured page transition, made by a MAPCSMTransitionFactory.
 */
public interface MAPCSMTransition {
}
