/*
 * Abstract response base that adds the HTTP Location header to the status code kept by
 * CloudDriveResponse. Hashing and ordering use the location first and then hand over to the
 * parent. Two create responses are therefore equal only when both the location and the inherited
 * status code match.
 */
package com.amazon.clouddrive.service.model;

public abstract class CloudDriveCreateResponse extends CloudDriveResponse {

  private String location;

  /**
   * <p>
   * HTTP Location header
   * </p>
   */
  public String getLocation() {
    return location;
  }

  /**
   * <p>
   * HTTP Location header
   * </p>
   */
  public void setLocation(String location) {
    this.location = location;
  }

  /**
   * Computes (1 plus the location hash) times 31, plus the parent hash. With no location and
   * status 201, the parent gives 202, so the result is 31 + 202 = 233.
   */
  public int hashCode() {
    int hc = 1;
    hc += (getLocation() == null) ? 0 : getLocation().hashCode();
    hc = hc * 31 + super.hashCode();
    return hc;
  }

  public boolean equals(Object obj) {
    boolean result = true;
    if (obj != this) {
      if (obj instanceof CloudDriveCreateResponse)
        result = result && compareTo((CloudDriveCreateResponse) obj) == 0;
      else
        result = false;
    }
    return result;
  }

  @Override
  public int compareTo(CloudDriveResponse _that) {
    if (_that == null)
      return -1;
    int result;
    if (_that == this)
      return 0;
    // A response that is not a create response returns 1, so it sorts before this one.
    if (!(_that instanceof CloudDriveCreateResponse))
      return 1;
    CloudDriveCreateResponse that = (CloudDriveCreateResponse) _that;
    {
      Comparable lhsLocation = this.getLocation();
      Object rhsLocation = that.getLocation();
      if (lhsLocation != rhsLocation) {
        if (lhsLocation == null)
          return -1;
        if (rhsLocation == null)
          return 1;
        if (lhsLocation instanceof Comparable) {
          result = lhsLocation.compareTo(rhsLocation);
          if (result != 0)
            return result;
        } else if (!lhsLocation.equals(rhsLocation)) {
          int lhsHC = lhsLocation.hashCode();
          int rhsHC = rhsLocation.hashCode();
          if (lhsHC < rhsHC)
            return -1;
          if (lhsHC > rhsHC)
            return 1;
        }
      }
    }
    // When the locations match, the parent's status-code comparison decides the order.
    result = super.compareTo(_that);
    if (result != 0)
      return result;
    return 0;
  }
}
