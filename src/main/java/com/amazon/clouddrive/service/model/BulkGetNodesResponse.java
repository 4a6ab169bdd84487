/*
 * Carries the node list returned for a bulk get, on top of the error map inherited from
 * BulkResponse. hashCode, equals and compareTo look at the nodes list and then chain to
 * BulkResponse, which compares its error map before going further up.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

public class BulkGetNodesResponse extends BulkResponse {

	private List<NodeInfo> nodes;

	@Override
	public int hashCode() {
		int __hash = 1;
		// With nodes null this step adds 0, and BulkResponse adds its own 31-scaled term. So a
		// response with both properties null hashes to 62 plus CloudDrivePartialError's hash.
		__hash += ((this.getNodes() == null) ? 0 : this.getNodes().hashCode());
		__hash *= 31;
		__hash += super.hashCode();
		return __hash;
	}

	@Override
	public boolean equals(Object object) {
		boolean __equal = true;
		if (object != this) {
			if (object instanceof BulkGetNodesResponse) {
				__equal = ((compareTo(((BulkGetNodesResponse) object)) == 0) ? true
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
		} else if (object instanceof BulkGetNodesResponse) {
			BulkGetNodesResponse cast = ((BulkGetNodesResponse) object);
			List<NodeInfo> lhsCompare = this.getNodes();
			List<NodeInfo> rhsCompare = cast.getNodes();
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
			// Equal node lists defer to BulkResponse.compareTo, which repeats the same null-first,
			// Comparable-then-hash check on the error map.
			__equal = super.compareTo(object);
		} else {
			__equal = 1;
		}
		return __equal;
	}

	/**
	 * Get the "nodes" element value.
	 * 
	 * @return value
	 */
	public List<NodeInfo> getNodes() {
		return nodes;
	}

	/**
	 * Set the "nodes" element value.
	 * 
	 * @param nodes
	 */
	public void setNodes(List<NodeInfo> nodes) {
		this.nodes = nodes;
	}

}
