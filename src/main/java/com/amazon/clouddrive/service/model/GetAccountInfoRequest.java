/*
 * Adds no fields to CloudDriveRequest; equality and ordering come from the superclass once the
 * type matches, and the hash is the superclass hash plus 31.
 */
package com.amazon.clouddrive.service.model;

public class GetAccountInfoRequest extends CloudDriveRequest {

	@Override
	public int hashCode() {
		int hashCode = super.hashCode();
		return hashCode + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof GetAccountInfoRequest == false)
			return false;
		return compareTo((GetAccountInfoRequest) obj) == 0;
	}

	@Override
	public int compareTo(CloudDriveRequest otherobj) {
		if (otherobj == null)
			return -1;
		if (otherobj == this)
			return 0;
		// A request of any other CloudDriveRequest type returns 1, so it never compares equal to
		// this one.
		if (otherobj instanceof GetAccountInfoRequest == false)
			return 1;
		int result;
		GetAccountInfoRequest other = (GetAccountInfoRequest) otherobj;

		result = super.compareTo(other);
		if (result != 0)
			return result;
		return 0;

	}

}
