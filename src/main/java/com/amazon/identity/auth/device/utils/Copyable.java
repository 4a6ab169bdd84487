package com.amazon.identity.auth.device.utils;

/**
 * Object that should have a deep copy operation.
 * @param <T> the type of the implementing class.
 */
public interface Copyable<T extends Copyable<T>> extends Cloneable
{

	/**
	 * Returns a deep-copy of the object.
	 * @return The new copy.
	 */
	T copy();
}
