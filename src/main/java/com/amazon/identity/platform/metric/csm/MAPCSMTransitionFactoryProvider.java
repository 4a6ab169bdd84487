/*
 * Single provider created on the first getInstance call through a holder class. Its constructor
 * loads a factory implementation by name and leaves factory null when that fails.
 */
package com.amazon.identity.platform.metric.csm;

final class MAPCSMTransitionFactoryProvider {
	static final class InstanceHolder {
		private static final MAPCSMTransitionFactoryProvider instance =
				new MAPCSMTransitionFactoryProvider();
	}

	private static final String TAG = MAPCSMTransitionFactoryProvider.class.getSimpleName();

	/**
	 * Read directly by MAPCSMMetricController; null means beginTransition never sets a transition.
	 */
	MAPCSMTransitionFactory factory;

	private Class factoryClass;

	private MAPCSMTransitionFactoryProvider() {
		// Loaded reflectively; factory stays null if the implementation class is unavailable.
		try {
			// Passing false defers static initialization of the class until newInstance runs.
			factoryClass = Class.forName("com.amazon.csm.map.MAPCSMTransitionFactoryImpl", false,
					MAPCSMTransitionFactoryProvider.class.getClassLoader());
			if (factoryClass != null) {
				factory = (MAPCSMTransitionFactory)factoryClass.newInstance();
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
		}
	}

	public static MAPCSMTransitionFactoryProvider getInstance() {
		// The JVM initializes InstanceHolder once, on this first access.
		return InstanceHolder.instance;
	}
}
