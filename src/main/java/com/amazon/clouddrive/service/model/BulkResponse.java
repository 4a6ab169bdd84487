/*
 * Adds a map from String keys to Integer values, named errorMap, to CloudDrivePartialError and
 * folds it into hashing, equality and ordering. Subclasses such as BulkGetNodesResponse call into
 * this compareTo and hashCode after checking their own fields, so every bulk response also
 * compares by this map.
 */
package com.amazon.clouddrive.service.model;

import java.util.Map;

public class BulkResponse extends CloudDrivePartialError {

	private Map<String, Integer> errorMap;

	@Override
	public int hashCode() {
		int __hash = 1;
		// A null map adds 0. A non-null map contributes Map.hashCode, which depends on its entries
		// and not on their iteration order.
		__hash += ((this.getErrorMap() == null) ? 0 : this.getErrorMap()
				.hashCode());
		__hash *= 31;
		__hash += super.hashCode();
		return __hash;
	}

	@Override
	public boolean equals(Object object) {
		boolean __equal = true;
		if (object != this) {
			if (object instanceof BulkResponse) {
				__equal = ((compareTo(((BulkResponse) object)) == 0) ? true
						: false);
			} else {
				__equal = false;
			}
		}
		return __equal;
	}

	@Override
	public int compareTo(CloudDrivePartialError object) {
		int __equal = 0;
		if (object == null) {
			__equal = -1;
		} else if (object == this) {
			__equal = 0;
		} else if (object instanceof BulkResponse) {
			BulkResponse cast = ((BulkResponse) object);
			Map<String, Integer> lhsCompare = this.getErrorMap();
			Map<String, Integer> rhsCompare = cast.getErrorMap();
			if (lhsCompare != rhsCompare) {
				if (lhsCompare == null) {
					return -1;
				}
				if (rhsCompare == null) {
					return 1;
				}
				// A map is ordered by its own compareTo only if it implements Comparable.
				// Otherwise unequal maps are ranked by hash code, and equal hashes fall through to
				// the parent comparison.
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
			__equal = super.compareTo(object);
		} else {
			__equal = 1;
		}
		return __equal;
	}

	/**
	 * Get the "errorMap" element value.
	 * 
	 * @return value
	 */
	public Map<String, Integer> getErrorMap() {
		return errorMap;
	}

	/**
	 * Set the "errorMap" element value.
	 * 
	 * @param errorMap
	 */
	public void setErrorMap(Map<String, Integer> errorMap) {
		this.errorMap = errorMap;
	}

}
