/*
 * Holds the parameters of a subscription cancellation: a refund percentage, a reason string and a
 * subscription id. hashCode, equals and compareTo read the three properties through their getters,
 * so they agree on which state counts. For two instances of this class, equals is true exactly
 * when compareTo returns 0. compareTo orders by refund percentage, then by reason, then by
 * subscription id, and only then by the parent class.
 */
package com.amazon.clouddrive.service.model;

public class CancelSubscriptionRequest extends CloudDriveRequest {

	/**
	 * A boxed Double so it can be left unset; null sorts before any number.
	 */
	private Double refundPercent;
	private String cancelReason;
	private String subscriptionId;

	@Override
	public int hashCode() {
		int __hash = 1;
		// Double.hashCode mixes the bits of the value, so 0.0 hashes to 0 while -0.0 gives a
		// different hash.
		__hash += ((this.getRefundPercent() == null) ? 0 : this
				.getRefundPercent().hashCode());
		__hash += ((this.getCancelReason() == null) ? 0 : this
				.getCancelReason().hashCode());
		__hash += ((this.getSubscriptionId() == null) ? 0 : this
				.getSubscriptionId().hashCode());
		__hash *= 31;
		__hash += super.hashCode();
		return __hash;
	}

	@Override
	public boolean equals(Object object) {
		boolean __equal = true;
		if (object != this) {
			if (object instanceof CancelSubscriptionRequest) {
				__equal = ((compareTo(((CancelSubscriptionRequest) object)) == 0) ? true
						: false);
			} else {
				__equal = false;
			}
		}
		return __equal;
	}

	@Override
	public int compareTo(CloudDriveRequest object) {
		int __equal = 0;
		if (object == null) {
			__equal = -1;
		} else if (object == this) {
			__equal = 0;
		} else if (object instanceof CancelSubscriptionRequest) {
			CancelSubscriptionRequest cast = ((CancelSubscriptionRequest) object);
			Double lhsCompare = this.getRefundPercent();
			Double rhsCompare = cast.getRefundPercent();
			// This is a reference check on boxed Doubles. Two separately boxed equal values still
			// go on to compareTo, which then returns 0.
			if (lhsCompare != rhsCompare) {
				if (lhsCompare == null) {
					return -1;
				}
				if (rhsCompare == null) {
					return 1;
				}
				// Double.compareTo orders numerically, except that -0.0 sorts before 0.0 and NaN
				// sorts after every other value. For example, 25.0 against 50.0 returns -1.
				if (lhsCompare instanceof Comparable) {
					__equal = ((Comparable) lhsCompare).compareTo(rhsCompare);
					if (__equal != 0) {
						return __equal;
					}
				} else if (!lhsCompare.equals(rhsCompare)) {
					int lhsHash = lhsCompare.hashCode();
					int rhsHash = rhsCompare.hashCode();
					if (lhsHash < rhsHash) {
						return -1;
					}
					if (lhsHash > rhsHash) {
						return 1;
					}
				}
			}
			String lhsCompare0 = this.getCancelReason();
			String rhsCompare0 = cast.getCancelReason();
			if (lhsCompare0 != rhsCompare0) {
				if (lhsCompare0 == null) {
					return -1;
				}
				if (rhsCompare0 == null) {
					return 1;
				}
				if (lhsCompare0 instanceof Comparable) {
					__equal = ((Comparable) lhsCompare0)
							.compareTo(rhsCompare0);
					if (__equal != 0) {
						return __equal;
					}
				} else if (!lhsCompare0.equals(rhsCompare0)) {
					int lhsHash = lhsCompare0.hashCode();
					int rhsHash = rhsCompare0.hashCode();
					if (lhsHash < rhsHash) {
						return -1;
					}
					if (lhsHash > rhsHash) {
						return 1;
					}
				}
			}
			// The reason comparison's variables are reused for the subscription id, which is
			// compared as text with nulls first.
			lhsCompare0 = this.getSubscriptionId();
			rhsCompare0 = cast.getSubscriptionId();
			if (lhsCompare0 != rhsCompare0) {
				if (lhsCompare0 == null) {
					return -1;
				}
				if (rhsCompare0 == null) {
					return 1;
				}
				if (lhsCompare0 instanceof Comparable) {
					__equal = ((Comparable) lhsCompare0)
							.compareTo(rhsCompare0);
					if (__equal != 0) {
						return __equal;
					}
				} else if (!lhsCompare0.equals(rhsCompare0)) {
					int lhsHash = lhsCompare0.hashCode();
					int rhsHash = rhsCompare0.hashCode();
					if (lhsHash < rhsHash) {
						return -1;
					}
					if (lhsHash > rhsHash) {
						return 1;
					}
				}
			}
			// Reached only when the refund percentage, reason and id all match.
			__equal = super.compareTo(object);
		} else {
			// A different CloudDriveRequest subclass makes this request sort after it.
			__equal = 1;
		}
		return __equal;
	}

	/**
	 * Get the "refundPercent" element value.
	 * 
	 * @return value
	 */
	public Double getRefundPercent() {
		return refundPercent;
	}

	/**
	 * Set the "refundPercent" element value.
	 * 
	 * @param refundPercent
	 */
	public void setRefundPercent(Double refundPercent) {
		this.refundPercent = refundPercent;
	}

	/**
	 * Get the "cancelReason" element value.
	 * 
	 * @return value
	 */
	public String getCancelReason() {
		return cancelReason;
	}

	/**
	 * Set the "cancelReason" element value.
	 * 
	 * @param cancelReason
	 */
	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	/**
	 * Get the "subscriptionId" element value.
	 * 
	 * @return value
	 */
	public String getSubscriptionId() {
		return subscriptionId;
	}

	/**
	 * Set the "subscriptionId" element value.
	 * 
	 * @param subscriptionId
	 */
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

}
