/*
 * Abstract base for service responses that holds the HTTP status code. Equality, hashing and
 * ordering are based on that code alone.
 */
package com.amazon.clouddrive.service.model;

public abstract class CloudDriveResponse implements Comparable<CloudDriveResponse> {

  private int statusCode;

  /**
   * <p>
   * HTTP status code for this response
   * </p>
   */
  public int getStatusCode() {
    return statusCode;
  }

  /**
   * <p>
   * HTTP status code for this response
   * </p>
   */
  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  /**
   * The hash is a seed of 1 plus the code, so status 200 hashes to 201.
   */
  public int hashCode() {
    int hc = 1;
    hc += this.getStatusCode();
    return hc;
  }

  public boolean equals(Object obj) {
    boolean result = true;
    if (obj != this) {
      if (obj instanceof CloudDriveResponse)
        result = result && compareTo((CloudDriveResponse) obj) == 0;
      else
        result = false;
    }
    return result;
  }

  @Override
  public int compareTo(CloudDriveResponse _that) {
    // A null argument returns -1 rather than throwing.
    if (_that == null)
      return -1;
    if (_that == this)
      return 0;
    CloudDriveResponse that = (CloudDriveResponse) _that;
    // Compares with < instead of subtracting, so the sign stays correct even for codes far apart,
    // such as Integer.MIN_VALUE and 1.
    if (this.getStatusCode() != that.getStatusCode()) {
      return this.getStatusCode() < that.getStatusCode() ? -1 : 1;
    }
    return 0;
  }
}
