/*
 * Abstract description of a single failed part of an operation, holding an HTTP status code and a
 * message. Ordering is by status code first and message second. Hashing sums both values. equals
 * is defined as compareTo returning 0.
 */
package com.amazon.clouddrive.service.model;

public abstract class CloudDrivePartialError implements Comparable<CloudDrivePartialError> {

  private int statusCode;

  private String message;

  /**
   * <p>
   * HTTP status code of error
   * </p>
   */
  public int getStatusCode() {
    return statusCode;
  }

  /**
   * <p>
   * HTTP status code of error
   * </p>
   */
  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  /**
   * <p>
   * Error message
   * </p>
   */
  public String getMessage() {
    return message;
  }

  /**
   * <p>
   * Error message
   * </p>
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * The hash is a seed of 1 plus the status code plus the message hash, so status 404 with no
   * message hashes to 405.
   */
  public int hashCode() {
    int hc = 1;
    hc += getStatusCode();
    hc += (getMessage() == null) ? 0 : getMessage().hashCode();
    return hc;
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj instanceof CloudDrivePartialError)
      return compareTo((CloudDrivePartialError) obj) == 0;
    return false;
  }

  @Override
  public int compareTo(CloudDrivePartialError _that) {
    if (_that == null)
      return -1;
    if (_that == this)
      return 0;
    CloudDrivePartialError that = (CloudDrivePartialError) _that;
    // Both comparisons hold only when the codes are equal, so this branch handles ties. Otherwise
    // the else below orders by code, putting 404 before 500.
    if (this.getStatusCode() >= that.getStatusCode() && this.getStatusCode() <= that.getStatusCode()) {
      {
        Comparable lhsMessage = this.getMessage();
        Object rhsMessage = that.getMessage();
        if (lhsMessage != rhsMessage) {
          // A missing message sorts before any present one, and two present messages compare as
          // strings.
          if (lhsMessage == null)
            return -1;
          if (rhsMessage == null)
            return 1;
          if (lhsMessage instanceof Comparable) {
            int result = lhsMessage.compareTo(rhsMessage);
            if (result != 0)
              return result;
          } else if (!lhsMessage.equals(rhsMessage)) {
            int lhsHC = lhsMessage.hashCode();
            int rhsHC = rhsMessage.hashCode();
            if (lhsHC < rhsHC)
              return -1;
            if (lhsHC > rhsHC)
              return 1;
          }
        }
      }
      return 0;
    } else
      return this.getStatusCode() < that.getStatusCode() ? -1 : 1;
  }
}
