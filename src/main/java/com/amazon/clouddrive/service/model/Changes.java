/*
 * Holds a reset flag, a checkpoint string and a list of NodeInfo entries as a CloudDriveResponse.
 * hashCode, equals and compareTo use those three in that order and then defer to the parent. For
 * two instances of this class, equals is true exactly when compareTo returns 0.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

public class Changes extends CloudDriveResponse {

	/**
	 * A primitive, so unlike the other properties it is never null and defaults to false.
	 */
	private boolean reset;
	private String checkpoint;
	private List<NodeInfo> nodes;

	@Override
	public int hashCode() {
		int __hash = 1;
		// True adds 1 and false adds 0. With reset true and the other properties null, the hash is
		// 2 * 31 = 62 plus the parent's hash.
		__hash += this.isReset() ? 1 : 0;
		__hash += ((this.getCheckpoint() == null) ? 0 : this.getCheckpoint()
				.hashCode());
		__hash += ((this.getNodes() == null) ? 0 : this.getNodes().hashCode());
		__hash *= 31;
		__hash += super.hashCode();
		return __hash;
	}

	@Override
	public boolean equals(Object object) {
		boolean __equal = true;
		if (object != this) {
			if (object instanceof Changes) {
				__equal = ((compareTo(((Changes) object)) == 0) ? true : false);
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
		} else if (object instanceof Changes) {
			Changes cast = ((Changes) object);
			// A false reset sorts before a true one; equal flags fall through to the checkpoint.
			if ((!this.isReset()) && (cast.isReset())) {
				return -1;
			} else if ((this.isReset()) && (!cast.isReset())) {
				return 1;
			}
			String lhsCompare = this.getCheckpoint();
			String rhsCompare = cast.getCheckpoint();
			// A missing checkpoint sorts before any present one; present checkpoints are compared
			// as text.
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
			List<NodeInfo> lhsCompare0 = this.getNodes();
			List<NodeInfo> rhsCompare0 = cast.getNodes();
			if (lhsCompare0 != rhsCompare0) {
				if (lhsCompare0 == null) {
					return -1;
				}
				if (rhsCompare0 == null) {
					return 1;
				}
				// Node lists are ordered by their own compareTo if they are Comparable, otherwise
				// by equals and then by hash code.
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
			// Any other CloudDriveResponse subclass makes this object sort after it.
			__equal = 1;
		}
		return __equal;
	}

	/**
	 * Get the "reset" element value.
	 * 
	 * @return value
	 */
	public boolean isReset() {
		return reset;
	}

	/**
	 * Set the "reset" element value.
	 * 
	 * @param reset
	 */
	public void setReset(boolean reset) {
		this.reset = reset;
	}

	/**
	 * Get the "checkpoint" element value.
	 * 
	 * @return value
	 */
	public String getCheckpoint() {
		return checkpoint;
	}

	/**
	 * Set the "checkpoint" element value.
	 * 
	 * @param checkpoint
	 */
	public void setCheckpoint(String checkpoint) {
		this.checkpoint = checkpoint;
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
