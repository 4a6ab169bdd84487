/*
 * Holds one webservice error type in a final field set at construction.
 */
package com.amazon.identity.kcpsdk.common;

public final class KindleWebserviceError
{
	public final KindleWebserviceErrorType errorType;

	public KindleWebserviceError(final KindleWebserviceErrorType errorType)
	{
		this.errorType = errorType;
	}
}
