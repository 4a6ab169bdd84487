/*
 * Adds no state to CloudDriveRequest; equals and compareTo require this exact type and then rely
 * on the superclass, and hashCode offsets the superclass hash by 31.
 */
package com.amazon.clouddrive.service.model;

public class GetQuotaRequest extends CloudDriveRequest {

	@Override
	public int hashCode() {
		int hashCode = super.hashCode();
		return hashCode + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof GetQuotaRequest == false)
			return false;
		return compareTo((GetQuotaRequest) obj) == 0;
	}

	@Override
	public int compareTo(CloudDriveRequest otherobj) {
		if (otherobj == null)
			return -1;
		if (otherobj == this)
			return 0;
		// Mismatched request types return 1 here, which keeps equals false for them.
		if (otherobj instanceof GetQuotaRequest == false)
			return 1;
		int result;
		GetQuotaRequest other = (GetQuotaRequest) otherobj;

		result = super.compareTo(other);
		if (result != 0)
			return result;
		return 0;

	}

}
