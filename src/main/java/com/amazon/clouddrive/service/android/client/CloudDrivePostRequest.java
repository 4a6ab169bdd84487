/*
 * Builds a request URL string: the endpoint, a fixed customerId query parameter, then the
 * applicationId and localId from a PostNodeRequest, each URL-encoded and left out when null.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.model.PostNodeRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Constructs the string for the request path.
 * 
 */
class CloudDrivePostRequest {

	private final StringBuilder	mStringBuilder	= new StringBuilder();

	public CloudDrivePostRequest(String endpoint, PostNodeRequest request) throws CloudDriveException {

		mStringBuilder.append(endpoint).append("?customerId=CUSTOMER_ID");

		addParameter("applicationId", request.getApplicationId());
		addParameter("localId", request.getLocalId());
	}

	/**
	 * Appends &name=value with only the value form-encoded as UTF-8, for example localId "a b"
	 * becomes &localId=a+b. Returning this allows chained calls.
	 */
	final CloudDrivePostRequest addParameter(String name, String value) throws CloudDriveException {
		if (value != null) {
			try {
				mStringBuilder.append('&').append(name).append('=');
				mStringBuilder.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new CloudDriveException("Failed to encode parameter: " + name, e);
			}
		}
		return this;
	}

	String getPath() {
		return mStringBuilder.toString();
	}
}
