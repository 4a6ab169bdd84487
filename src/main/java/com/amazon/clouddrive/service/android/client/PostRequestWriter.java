/*
 * Supplies a POST body by writing it to the connection, together with its Content-Type header
 * value.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;

import java.net.HttpURLConnection;

interface PostRequestWriter {
	public void writeToConnection(HttpURLConnection conn) throws CloudDriveException;

	public String getContentType();
}
