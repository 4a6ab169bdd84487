/*
 * Holds a recurse string and a list of node ids for a bulk purge request. hashCode, equals and
 * compareTo all read the same two properties through their getters. For two instances of this
 * class, equals is true exactly when compareTo returns 0. compareTo orders by recurse first, then
 * by node ids, then by the parent class's comparison.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

public class BulkPurgeRequest extends CloudDriveRequest {

	/**
	 * Kept as a String, so any value is compared as text: "false" against "true" returns 'f' -
	 * 't', which is -14.
	 */
	private String recurse;
	private List<String> nodeIds;

	@Override
	public int hashCode() {
		// Null properties add 0, so with both null the result is 1 * 31 plus the parent's hash.
		int __hash = 1;
		__hash += ((this.getRecurse() == null) ? 0 : this.getRecurse()
				.hashCode());
		__hash += ((this.getNodeIds() == null) ? 0 : this.getNodeIds()
				.hashCode());
		__hash *= 31;
		__hash += super.hashCode();
		return __hash;
	}

	@Override
	public boolean equals(Object object) {
		boolean __equal = true;
		if (object != this) {
			if (object instanceof BulkPurgeRequest) {
				__equal = ((compareTo(((BulkPurgeRequest) object)) == 0) ? true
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
		} else if (object instanceof BulkPurgeRequest) {
			BulkPurgeRequest cast = ((BulkPurgeRequest) object);
			String lhsCompare = this.getRecurse();
			String rhsCompare = cast.getRecurse();
			// A null recurse sorts before any set value; identical references or two nulls move on
			// to the node ids.
			if (lhsCompare != rhsCompare) {
				if (lhsCompare == null) {
					return -1;
				}
				if (rhsCompare == null) {
					return 1;
				}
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
			List<String> lhsCompare0 = this.getNodeIds();
			List<String> rhsCompare0 = cast.getNodeIds();
			if (lhsCompare0 != rhsCompare0) {
				if (lhsCompare0 == null) {
					return -1;
				}
				if (rhsCompare0 == null) {
					return 1;
				}
				// A node-id list that is not Comparable is ordered by equals and then by hash
				// code. Unequal lists with matching hashes reach the parent comparison as if they
				// were equal.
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
			__equal = super.compareTo(object);
		} else {
			// Any other CloudDriveRequest subclass makes this request sort after it.
			__equal = 1;
		}
		return __equal;
	}

	/**
	 * Get the "recurse" element value.
	 * 
	 * @return value
	 */
	public String getRecurse() {
		return recurse;
	}

	/**
	 * Set the "recurse" element value.
	 * 
	 * @param recurse
	 */
	public void setRecurse(String recurse) {
		this.recurse = recurse;
	}

	/**
	 * Get the "nodeIds" element value.
	 * 
	 * @return value
	 */
	public List<String> getNodeIds() {
		return nodeIds;
	}

	/**
	 * Set the "nodeIds" element value.
	 * 
	 * @param nodeIds
	 */
	public void setNodeIds(List<String> nodeIds) {
		this.nodeIds = nodeIds;
	}

}
