/*
 * Holds the parameters of a request for several nodes at once as mutable bean properties: a list
 * of node ids, a fields string, a tempLink flag and an assetMapping string. hashCode, equals and
 * compareTo all read these four properties through their getters, so they agree on which state
 * counts. For two instances of this class, equals is true exactly when compareTo returns 0.
 * compareTo checks the properties in declaration order and hands off to the parent class's
 * comparison only when all four match.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

public class BulkGetNodesRequest extends CloudDriveRequest {

	/**
	 * Compared first in compareTo; a List implementation that is not Comparable is ordered by
	 * equals and then by hash code.
	 */
	private List<String> nodeIds;
	private String fields;
	/**
	 * Boxed so it can be left unset; in compareTo, null sorts before either Boolean value.
	 */
	private Boolean tempLink;
	private String assetMapping;

	@Override
	public int hashCode() {
		// Adds each property's hash to a base of 1, counting null as 0, then multiplies by 31 and
		// adds the parent's hash. With every property null the result is 31 plus the parent's
		// hash. Because the terms are added, their order makes no difference, and int overflow
		// wraps silently.
		int __hash = 1;
		__hash += ((this.getNodeIds() == null) ? 0 : this.getNodeIds()
				.hashCode());
		__hash += ((this.getFields() == null) ? 0 : this.getFields()
				.hashCode());
		__hash += ((this.isTempLink() == null) ? 0 : this.isTempLink()
				.hashCode());
		__hash += ((this.getAssetMapping() == null) ? 0 : this
				.getAssetMapping().hashCode());
		__hash *= 31;
		__hash += super.hashCode();
		return __hash;
	}

	@Override
	public boolean equals(Object object) {
		boolean __equal = true;
		// The same reference is equal without any comparing; anything not of this class, including
		// null, is unequal.
		if (object != this) {
			if (object instanceof BulkGetNodesRequest) {
				__equal = ((compareTo(((BulkGetNodesRequest) object)) == 0) ? true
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
		// A null argument yields -1, which places this object before it.
		if (object == null) {
			__equal = -1;
		} else if (object == this) {
			__equal = 0;
		} else if (object instanceof BulkGetNodesRequest) {
			BulkGetNodesRequest cast = ((BulkGetNodesRequest) object);
			List<String> lhsCompare = this.getNodeIds();
			List<String> rhsCompare = cast.getNodeIds();
			// Skips the property when both sides hold the same reference or both are null.
			// Otherwise a null side sorts first, so a request without node ids precedes one that
			// has them.
			if (lhsCompare != rhsCompare) {
				if (lhsCompare == null) {
					return -1;
				}
				if (rhsCompare == null) {
					return 1;
				}
				// A Comparable list decides by its own compareTo. Otherwise unequal lists are
				// ordered by hash code, and unequal lists whose hashes match fall through to the
				// next property.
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
			String lhsCompare0 = this.getFields();
			String rhsCompare0 = cast.getFields();
			if (lhsCompare0 != rhsCompare0) {
				if (lhsCompare0 == null) {
					return -1;
				}
				if (rhsCompare0 == null) {
					return 1;
				}
				// String is always Comparable, so this branch decides. For example, fields "a"
				// against "c" returns -2 straight from String.compareTo, not just -1.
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
			Boolean lhsCompare1 = this.isTempLink();
			Boolean rhsCompare1 = cast.isTempLink();
			if (lhsCompare1 != rhsCompare1) {
				if (lhsCompare1 == null) {
					return -1;
				}
				if (rhsCompare1 == null) {
					return 1;
				}
				// Boolean.compareTo puts FALSE before TRUE, returning -1 for that pair.
				if (lhsCompare1 instanceof Comparable) {
					__equal = ((Comparable) lhsCompare1).compareTo(rhsCompare1);
					if (__equal != 0) {
						return __equal;
					}
				} else if (!lhsCompare1.equals(rhsCompare1)) {
					int lhsHash = lhsCompare1.hashCode();
					int rhsHash = rhsCompare1.hashCode();
					if (lhsHash < rhsHash) {
						return -1;
					}
					if (lhsHash > rhsHash) {
						return 1;
					}
				}
			}
			String lhsCompare2 = this.getAssetMapping();
			String rhsCompare2 = cast.getAssetMapping();
			if (lhsCompare2 != rhsCompare2) {
				if (lhsCompare2 == null) {
					return -1;
				}
				if (rhsCompare2 == null) {
					return 1;
				}
				if (lhsCompare2 instanceof Comparable) {
					__equal = ((Comparable) lhsCompare2)
							.compareTo(rhsCompare2);
					if (__equal != 0) {
						return __equal;
					}
				} else if (!lhsCompare2.equals(rhsCompare2)) {
					int lhsHash = lhsCompare2.hashCode();
					int rhsHash = rhsCompare2.hashCode();
					if (lhsHash < rhsHash) {
						return -1;
					}
					if (lhsHash > rhsHash) {
						return 1;
					}
				}
			}
			// Reached only when all four properties match; the parent class's comparison then
			// settles the order.
			__equal = super.compareTo(object);
		} else {
			// An argument of a different CloudDriveRequest subclass makes this object sort after
			// it.
			__equal = 1;
		}
		return __equal;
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

	/**
	 * Get the "fields" element value.
	 * 
	 * @return value
	 */
	public String getFields() {
		return fields;
	}

	/**
	 * Set the "fields" element value.
	 * 
	 * @param fields
	 */
	public void setFields(String fields) {
		this.fields = fields;
	}

	/**
	 * Get the "tempLink" element value.
	 * 
	 * @return value
	 */
	public Boolean isTempLink() {
		return tempLink;
	}

	/**
	 * Set the "tempLink" element value.
	 * 
	 * @param tempLink
	 */
	public void setTempLink(Boolean tempLink) {
		this.tempLink = tempLink;
	}

	/**
	 * Get the "assetMapping" element value.
	 * 
	 * @return value
	 */
	public String getAssetMapping() {
		return assetMapping;
	}

	/**
	 * Set the "assetMapping" element value.
	 * 
	 * @param assetMapping
	 */
	public void setAssetMapping(String assetMapping) {
		this.assetMapping = assetMapping;
	}

}
