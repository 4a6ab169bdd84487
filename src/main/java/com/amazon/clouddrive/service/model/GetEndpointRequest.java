/*
 * Adds no fields to CloudDriveRequest; compareTo and equals defer to the superclass for same-type
 * objects, and the hash adds a constant 31 to the superclass hash.
 */
package com.amazon.clouddrive.service.model;

public class GetEndpointRequest extends CloudDriveRequest {

	@Override
	public int hashCode() {
		int hashCode = super.hashCode();
		return hashCode + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof GetEndpointRequest == false)
			return false;
		return compareTo((GetEndpointRequest) obj) == 0;
	}

	@Override
	public int compareTo(CloudDriveRequest otherobj) {
		if (otherobj == null)
			return -1;
		if (otherobj == this)
			return 0;
		// A different request type yields 1 before the superclass is consulted; for the same type
		// the result is exactly super.compareTo.
		if (otherobj instanceof GetEndpointRequest == false)
			return 1;
		int result;
		GetEndpointRequest other = (GetEndpointRequest) otherobj;

		result = super.compareTo(other);
		if (result != 0)
			return result;
		return 0;

	}

}
