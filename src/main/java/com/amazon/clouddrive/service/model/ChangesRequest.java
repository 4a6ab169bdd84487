/*
 * Carries the options of a request for changes: whether purged items are included, a chunk size, a
 * checkpoint, a maximum node count and a data limit. Each is a nullable field set through its
 * setter. Equality, hashing and ordering read the five values through their getters in one fixed
 * order and then fold in the inherited request state. For another request of this type, equals is
 * true exactly when compareTo returns 0.
 */
package com.amazon.clouddrive.service.model;

public class ChangesRequest extends CloudDriveRequest {

  /**
   * Kept as a String rather than a boolean, so compareTo orders it by text: "false" sorts before
   * "true".
   */
  private String includePurged;

  private Integer chunkSize;

  private String checkpoint;

  private Integer maxNodes;

  /**
   * Kept as a String, so ordering is by text, not by number: a limit of "100" sorts before "20"
   * because '1' precedes '2'.
   */
  private String limit;

  /**
   * <p>
   * Specify true to include items that were purged.
   * </p>
   */
  public String getIncludePurged() {
    return includePurged;
  }

  /**
   * <p>
   * Specify true to include items that were purged.
   * </p>
   */
  public void setIncludePurged(String includePurged) {
    this.includePurged = includePurged;
  }

  /**
   * <p>
   * The size of the chunk to return
   * </p>
   */
  public Integer getChunkSize() {
    return chunkSize;
  }

  /**
   * <p>
   * The size of the chunk to return
   * </p>
   */
  public void setChunkSize(Integer chunkSize) {
    this.chunkSize = chunkSize;
  }

  /**
   * <p>
   * A check point for the last changes
   * </p>
   */
  public String getCheckpoint() {
    return checkpoint;
  }

  /**
   * <p>
   * A check point for the last changes
   * </p>
   */
  public void setCheckpoint(String checkpoint) {
    this.checkpoint = checkpoint;
  }

  public Integer getMaxNodes() {
    return maxNodes;
  }

  /**
   * Maximum numbers of nodes to return.
   */
  public void setMaxNodes(Integer maxNodes) {
    this.maxNodes = maxNodes;
  }

  /**
   * Specify the maximum size to retrieve for data.
   */
  public String getLimit() {
    return limit;
  }

  /**
   * Specify the maximum size to retrieve for data.
   */
  public void setLimit(String limit) {
    this.limit = limit;
  }

  /**
   * Adds the hash of each non-null option to a seed of 1, then multiplies by 31 and adds the
   * inherited hash. The field hashes are summed, so the same value placed in different fields
   * gives the same partial sum. With chunkSize 5 and every other option null, the sum is 1 + 5 =
   * 6, which becomes 186 plus the inherited hash.
   */
  public int hashCode() {
    int hc = 1;
    hc += (getIncludePurged() == null) ? 0 : getIncludePurged().hashCode();
    hc += (getChunkSize() == null) ? 0 : getChunkSize().hashCode();
    hc += (getCheckpoint() == null) ? 0 : getCheckpoint().hashCode();
    hc += (getMaxNodes() == null) ? 0 : getMaxNodes().hashCode();
    hc += (getLimit() == null) ? 0 : getLimit().hashCode();
    hc = hc * 31 + super.hashCode();
    return hc;
  }

  /**
   * The same reference is equal. Any other object must be a ChangesRequest whose compareTo result
   * is 0, so null or an object of another type yields false.
   */
  public boolean equals(Object obj) {
    boolean result = true;
    if (obj != this) {
      if (obj instanceof ChangesRequest)
        result = result && compareTo((ChangesRequest) obj) == 0;
      else
        result = false;
    }
    return result;
  }

  /**
   * Orders by includePurged, chunkSize, checkpoint, maxNodes and limit, in that order, and returns
   * at the first field that differs. It consults the inherited comparison only when all five
   * match. Within a field, a null value sorts before any non-null value.
   */
  public int compareTo(CloudDriveRequest _that) {
    // A null argument returns -1, so this request sorts before null instead of throwing.
    if (_that == null)
      return -1;
    int result;
    if (_that == this)
      return 0;
    // A request of any other type returns 1 and so sorts before this one; mixed request types
    // never compare equal.
    if (!(_that instanceof ChangesRequest))
      return 1;
    ChangesRequest that = (ChangesRequest) _that;
    {
      Comparable lhsIncludePurged = this.getIncludePurged();
      Object rhsIncludePurged = that.getIncludePurged();
      // This block is skipped when both sides are the same reference, which covers both being
      // null. A single null is settled by the two checks below, so compareTo is never handed null.
      if (lhsIncludePurged != rhsIncludePurged) {
        if (lhsIncludePurged == null)
          return -1;
        if (rhsIncludePurged == null)
          return 1;
        if (lhsIncludePurged instanceof Comparable) {
          result = lhsIncludePurged.compareTo(rhsIncludePurged);
          if (result != 0)
            return result;
        } else if (!lhsIncludePurged.equals(rhsIncludePurged)) {
          int lhsHC = lhsIncludePurged.hashCode();
          int rhsHC = rhsIncludePurged.hashCode();
          if (lhsHC < rhsHC)
            return -1;
          if (lhsHC > rhsHC)
            return 1;
        }
      }
    }
    {
      Comparable lhsChunkSize = this.getChunkSize();
      Object rhsChunkSize = that.getChunkSize();
      if (lhsChunkSize != rhsChunkSize) {
        if (lhsChunkSize == null)
          return -1;
        if (rhsChunkSize == null)
          return 1;
        if (lhsChunkSize instanceof Comparable) {
          result = lhsChunkSize.compareTo(rhsChunkSize);
          if (result != 0)
            return result;
        } else if (!lhsChunkSize.equals(rhsChunkSize)) {
          int lhsHC = lhsChunkSize.hashCode();
          int rhsHC = rhsChunkSize.hashCode();
          if (lhsHC < rhsHC)
            return -1;
          if (lhsHC > rhsHC)
            return 1;
        }
      }
    }
    {
      Comparable lhsCheckpoint = this.getCheckpoint();
      Object rhsCheckpoint = that.getCheckpoint();
      if (lhsCheckpoint != rhsCheckpoint) {
        if (lhsCheckpoint == null)
          return -1;
        if (rhsCheckpoint == null)
          return 1;
        if (lhsCheckpoint instanceof Comparable) {
          result = lhsCheckpoint.compareTo(rhsCheckpoint);
          if (result != 0)
            return result;
        } else if (!lhsCheckpoint.equals(rhsCheckpoint)) {
          int lhsHC = lhsCheckpoint.hashCode();
          int rhsHC = rhsCheckpoint.hashCode();
          if (lhsHC < rhsHC)
            return -1;
          if (lhsHC > rhsHC)
            return 1;
        }
      }
    }
    {
      Comparable lhsMaxNodes = this.getMaxNodes();
      Object rhsMaxNodes = that.getMaxNodes();
      if (lhsMaxNodes != rhsMaxNodes) {
        if (lhsMaxNodes == null)
          return -1;
        if (rhsMaxNodes == null)
          return 1;
        if (lhsMaxNodes instanceof Comparable) {
          result = lhsMaxNodes.compareTo(rhsMaxNodes);
          if (result != 0)
            return result;
        } else if (!lhsMaxNodes.equals(rhsMaxNodes)) {
          int lhsHC = lhsMaxNodes.hashCode();
          int rhsHC = rhsMaxNodes.hashCode();
          if (lhsHC < rhsHC)
            return -1;
          if (lhsHC > rhsHC)
            return 1;
        }
      }
    }
    {
      Comparable lhsLimit = this.getLimit();
      Object rhsLimit = that.getLimit();
      if (lhsLimit != rhsLimit) {
        if (lhsLimit == null)
          return -1;
        if (rhsLimit == null)
          return 1;
        if (lhsLimit instanceof Comparable) {
          result = lhsLimit.compareTo(rhsLimit);
          if (result != 0)
            return result;
        } else if (!lhsLimit.equals(rhsLimit)) {
          int lhsHC = lhsLimit.hashCode();
          int rhsHC = rhsLimit.hashCode();
          if (lhsHC < rhsHC)
            return -1;
          if (lhsHC > rhsHC)
            return 1;
        }
      }
    }
    // The inherited request state is the last tie-breaker; a 0 here makes the two requests compare
    // equal.
    result = super.compareTo(_that);
    if (result != 0)
      return result;
    return 0;
  }
}
