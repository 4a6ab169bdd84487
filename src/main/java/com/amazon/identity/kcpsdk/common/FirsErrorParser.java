/*
 * Classifies an XML error reply by checking its root element against a fixed list of error codes
 * and wrapping the first match in a holder.
 */
package com.amazon.identity.kcpsdk.common;

import com.amazon.identity.auth.device.utils.AppLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class FirsErrorParser
{
	private static final String TAG = FirsErrorParser.class.getName();

	private FirsErrorParser()
	{
	}

	/**
	 * Returns null when the root element is missing or not named error; otherwise it always
	 * returns a holder.
	 */
	public static FirsErrorHolder parseErrorType(final Document document)
	{
		FirsErrorHolder holder = null;
		final Element documentElement = document.getDocumentElement();
		if ((documentElement != null) && (documentElement.getTagName().equals("error")))
		{
			FIRSErrorType type;
			// The codes are tried in this order and the first match wins, so if an element matched
			// two codes the earlier one would be chosen.
			if (ErrorCodeMatcher.matches(documentElement, FIRSErrorType.FIRSErrorTypeCustomerNotFound.mErrorCode))
			{
				type = FIRSErrorType.FIRSErrorTypeCustomerNotFound;
			}
			else if (ErrorCodeMatcher.matches(documentElement, FIRSErrorType.FIRSErrorTypeDeviceAlreadyRegistered.mErrorCode))
			{
				type = FIRSErrorType.FIRSErrorTypeDeviceAlreadyRegistered;
			}
			else if (ErrorCodeMatcher.matches(documentElement, FIRSErrorType.FIRSErrorTypeDuplicateAccountName.mErrorCode))
			{
				type = FIRSErrorType.FIRSErrorTypeDuplicateAccountName;
			}
			else if (ErrorCodeMatcher.matches(documentElement, FIRSErrorType.FIRSErrorTypeInternalError.mErrorCode))
			{
				type = FIRSErrorType.FIRSErrorTypeInternalError;
			}
			else if (ErrorCodeMatcher.matches(documentElement, FIRSErrorType.FIRSErrorTypeInvalidAccountFound.mErrorCode))
			{
				type = FIRSErrorType.FIRSErrorTypeInvalidAccountFound;
			}
			else
			{
				// An error element matching none of the five codes gets Unrecognized rather than
				// null.
				type = FIRSErrorType.FIRSErrorTypeUnrecognized;
			}

			AppLog.debug(TAG, "FIRSError type=" + type);
			holder = new FirsErrorHolder(type);
		}

		return holder;
	}
}
