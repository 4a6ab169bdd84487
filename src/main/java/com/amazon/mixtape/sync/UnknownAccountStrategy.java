/*
 * Declares no methods, so any class can implement it as a marker.
 */
package com.amazon.mixtape.sync;

public interface UnknownAccountStrategy {
}
