/*
 * Describes a bulk trash or restore request with four properties: a list called value, an op
 * string, a recurse string and a resourceVersion string. hashCode, equals and compareTo read all
 * four through their getters. For two instances of this class, equals is true exactly when
 * compareTo returns 0. compareTo checks value, op, recurse and resourceVersion in that order and
 * stops at the first difference. It defers to the parent class only when all four match.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

public class BulkTrashRestoreRequest extends CloudDriveRequest {

	/**
	 * Compared first, so two requests that differ here are ordered by this list whatever their op.
	 */
	private List<String> value;
	private String op;
	private String recurse;
	private String resourceVersion;

	@Override
	public int hashCode() {
		int __hash = 1;
		// Each present property adds its hash to a base of 1, and nulls add 0. The sum is
		// multiplied by 31 before the parent hash is added, so all-null properties give 31 plus
		// the parent's hash.
		__hash += ((this.getValue() == null) ? 0 : this.getValue().hashCode());
		__hash += ((this.getOp() == null) ? 0 : this.getOp().hashCode());
		__hash += ((this.getRecurse() == null) ? 0 : this.getRecurse()
				.hashCode());
		__hash += ((this.getResourceVersion() == null) ? 0 : this
				.getResourceVersion().hashCode());
		__hash *= 31;
		__hash += super.hashCode();
		return __hash;
	}

	@Override
	public boolean equals(Object object) {
		boolean __equal = true;
		// The identical object is equal at once; an object of another class is never equal to this
		// one.
		if (object != this) {
			if (object instanceof BulkTrashRestoreRequest) {
				__equal = ((compareTo(((BulkTrashRestoreRequest) object)) == 0) ? true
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
		} else if (object instanceof BulkTrashRestoreRequest) {
			BulkTrashRestoreRequest cast = ((BulkTrashRestoreRequest) object);
			List<String> lhsCompare = this.getValue();
			List<String> rhsCompare = cast.getValue();
			// Null sorts first: a request with a null value list returns -1 against one that has a
			// list.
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
			// String is Comparable, so op values are ordered lexically, and a prefix sorts first:
			// "ab" against "abc" returns 2 - 3, which is -1.
			String lhsCompare0 = this.getOp();
			String rhsCompare0 = cast.getOp();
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
			// The same local variables are reused for recurse; the null-first and lexical rules
			// are unchanged.
			lhsCompare0 = this.getRecurse();
			rhsCompare0 = cast.getRecurse();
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
			// Compared as text, so if it holds digits, "10" sorts before "9": '1' - '9' returns
			// -8.
			lhsCompare0 = this.getResourceVersion();
			rhsCompare0 = cast.getResourceVersion();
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
			// Reached only when all four properties match; the parent's comparison decides from
			// there.
			__equal = super.compareTo(object);
		} else {
			// A different CloudDriveRequest subclass makes this one sort after it, since 1 is
			// returned.
			__equal = 1;
		}
		return __equal;
	}

	/**
	 * Get the "value" element value.
	 * 
	 * @return value
	 */
	public List<String> getValue() {
		return value;
	}

	/**
	 * Set the "value" element value.
	 * 
	 * @param value
	 */
	public void setValue(List<String> value) {
		this.value = value;
	}

	/**
	 * Get the "op" element value.
	 * 
	 * @return value
	 */
	public String getOp() {
		return op;
	}

	/**
	 * Set the "op" element value.
	 * 
	 * @param op
	 */
	public void setOp(String op) {
		this.op = op;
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
	 * Get the "resourceVersion" element value.
	 * 
	 * @return value
	 */
	public String getResourceVersion() {
		return resourceVersion;
	}

	/**
	 * Set the "resourceVersion" element value.
	 * 
	 * @param resourceVersion
	 */
	public void setResourceVersion(String resourceVersion) {
		this.resourceVersion = resourceVersion;
	}

}
