/*
 * Carries a quota reply: the quota in bytes, a last-calculated string and the available space, on
 * top of the CloudDriveResponse state. equals delegates to compareTo, which orders by quota, then
 * lastCalculated, then available, and finally by the superclass comparison. hashCode mixes the
 * three fields and then adds the superclass hash.
 */
package com.amazon.clouddrive.service.model;

public class GetQuotaResponse extends CloudDriveResponse {

	private long quota;
	private String lastCalculated;
	private long available;

	/**
	 * Returns the quota in bytes.
	 */
	public long getQuota() {
		return quota;
	}

	public void setQuota(long quota) {
		this.quota = quota;
	}

	/**
	 * Returns the date of the last calculation.
	 */
	public String getLastCalculated() {
		return lastCalculated;
	}

	public void setLastCalculated(String lastCalculated) {
		this.lastCalculated = lastCalculated;
	}

	/**
	 * Returns the available space.
	 */
	public long getAvailable() {
		return available;
	}

	public void setAvailable(long available) {
		this.available = available;
	}

	@Override
	public int hashCode() {
		int hashCode = 1;
		// The cast keeps only the low 32 bits of the long, so a quota of 4294967296 (2^32) adds 0
		// here.
		hashCode += (int) getQuota();
		hashCode += getLastCalculated() == null ? 0 : getLastCalculated().hashCode();
		hashCode += (int) getAvailable();

		// The field sum is multiplied by 31 before super.hashCode() is added, so this class's
		// fields are weighted apart from the base state.
		hashCode = hashCode * 31;

		hashCode += super.hashCode();

		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof GetQuotaResponse == false)
			return false;
		return compareTo((GetQuotaResponse) obj) == 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(CloudDriveResponse otherobj) {
		if (otherobj == null)
			return -1;
		if (otherobj == this)
			return 0;
		// Against a response of another type this returns 1, ranking this object after it.
		if (otherobj instanceof GetQuotaResponse == false)
			return 1;
		int result;
		GetQuotaResponse other = (GetQuotaResponse) otherobj;

		{
			// Compares with < and > instead of subtracting, so the result stays -1, 0 or 1 even
			// for very large long values.
			result = (this.getQuota() < other.getQuota() ? -1 : (this.getQuota() > other.getQuota() ? 1 : 0));
			if (result != 0)
				return result;
		}
		{
			Comparable<Object> thisVal_, otherVal_;
			Object thisVal, otherVal;

			// lastCalculated is a String, so non-null values are compared as text, not as parsed
			// dates.
			thisVal = (Object) this.getLastCalculated();
			otherVal = (Object) other.getLastCalculated();
			if (thisVal != otherVal) {
				if (thisVal == null)
					return -1;
				if (otherVal == null)
					return 1;
				if (thisVal instanceof Comparable<?>) {
					thisVal_ = (Comparable<Object>) thisVal;
					otherVal_ = (Comparable<Object>) otherVal;
					result = thisVal_.compareTo(otherVal_);
					if (result != 0)
						return result;
				} else if (!thisVal.equals(otherVal)) {
					result = (thisVal.hashCode() < otherVal.hashCode() ? -1 : (thisVal.hashCode() > otherVal.hashCode()
							? 1 : 0));
					if (result != 0)
						return result;
				}
			}
		}
		{
			result = (this.getAvailable() < other.getAvailable() ? -1
					: (this.getAvailable() > other.getAvailable() ? 1 : 0));
			if (result != 0)
				return result;
		}
		// The superclass state decides the order only when quota, lastCalculated and available all
		// tie.
		result = super.compareTo(other);
		if (result != 0)
			return result;
		return 0;

	}

}
