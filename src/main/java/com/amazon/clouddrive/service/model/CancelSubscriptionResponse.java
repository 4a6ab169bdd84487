/*
 * Adds no state of its own to CloudDriveResponse. Its hash is 31 plus the parent's hash, and
 * equality requires the other object to be of this class.
 */
package com.amazon.clouddrive.service.model;

public class CancelSubscriptionResponse extends CloudDriveResponse {

	@Override
	public int hashCode() {
		int __hash = 1;
		__hash *= 31;
		__hash += super.hashCode();
		return __hash;
	}

	@Override
	public boolean equals(Object object) {
		boolean __equal = true;
		if (object != this) {
			if (object instanceof CancelSubscriptionResponse) {
				__equal = ((compareTo(((CancelSubscriptionResponse) object)) == 0) ? true
						: false);
			} else {
				__equal = false;
			}
		}
		return __equal;
	}

	@Override
	public int compareTo(CloudDriveResponse object) {
		int __equal = 0;
		if (object == null) {
			__equal = -1;
		} else if (object == this) {
			__equal = 0;
		} else if (object instanceof CancelSubscriptionResponse) {
			// For another object of this class, the parent's comparison decides alone.
			__equal = super.compareTo(object);
		} else {
			__equal = 1;
		}
		return __equal;
	}

}
