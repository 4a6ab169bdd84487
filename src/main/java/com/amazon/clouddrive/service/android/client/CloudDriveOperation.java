package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;

import java.util.concurrent.Callable;

/**
 * Extends Callable so operations can run on an executor, with failures narrowed to
 * CloudDriveException.
 */
public interface CloudDriveOperation<Response> extends Callable<Response> {
	/**
	 * Executes the operation and returns a response.
	 * 
	 * @return is potentially null if there is no response data serialized
	 */
	@Override
	public Response call() throws CloudDriveException;
}
