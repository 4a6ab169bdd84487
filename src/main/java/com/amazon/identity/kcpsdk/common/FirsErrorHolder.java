/*
 * Carries one FIRS error type; the field can still be reassigned after construction.
 */
package com.amazon.identity.kcpsdk.common;

public final class FirsErrorHolder
{
	public FIRSErrorType errorType;

	public FirsErrorHolder(final FIRSErrorType errorType)
	{
		this.errorType = errorType;
	}
}
