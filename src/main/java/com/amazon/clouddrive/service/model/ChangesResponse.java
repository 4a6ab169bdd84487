/*
 * Holds the Content-Encoding reported for a changes response and gives it value semantics.
 * hashCode, equals and compareTo all depend only on that one string. For another ChangesResponse,
 * equals is true exactly when compareTo returns 0.
 */
package com.amazon.clouddrive.service.model;

public class ChangesResponse implements Comparable<ChangesResponse> {

  private String contentEncoding;

  /**
   * <p>
   * The Content-Encoding type of response content. This is an Accept-Encoding
   * type of header.
   * </p>
   */
  public String getContentEncoding() {
    return contentEncoding;
  }

  /**
   * <p>
   * The Content-Encoding type of response content. This is an Accept-Encoding
   * type of header.
   * </p>
   */
  public void setContentEncoding(String contentEncoding) {
    this.contentEncoding = contentEncoding;
  }

  /**
   * The hash is a seed of 1 plus the encoding's hash, so a null encoding hashes to 1.
   */
  public int hashCode() {
    int hc = 1;
    hc += ((getContentEncoding() == null) ? 0 : getContentEncoding().hashCode());
    return hc;
  }

  public boolean equals(Object obj) {
    boolean result = true;
    if (obj != this) {
      if (obj instanceof ChangesResponse)
        result = result && this.compareTo((ChangesResponse) obj) == 0;
      else
        result = false;
    }
    return result;
  }

  @Override
  public int compareTo(ChangesResponse _that) {
    int result;
    // A null argument returns -1, so this response sorts before null instead of throwing.
    if (_that == null)
      return -1;
    if (_that == this)
      return 0;
    ChangesResponse that = (ChangesResponse) _that;
    {
      Comparable lhsContentEncoding = this.getContentEncoding();
      Object rhsContentEncoding = that.getContentEncoding();
      // Null encodings sort before set ones. Two set encodings compare as strings, so "deflate"
      // comes before "gzip".
      if (lhsContentEncoding != rhsContentEncoding) {
        if (lhsContentEncoding == null)
          return -1;
        if (rhsContentEncoding == null)
          return 1;
        if (lhsContentEncoding instanceof Comparable) {
          result = lhsContentEncoding.compareTo(rhsContentEncoding);
          if (result != 0)
            return result;
        } else if (!lhsContentEncoding.equals(rhsContentEncoding)) {
          int lhsHC = lhsContentEncoding.hashCode();
          int rhsHC = rhsContentEncoding.hashCode();
          if (lhsHC < rhsHC)
            return -1;
          if (lhsHC > rhsHC)
            return 1;
        }
      }
    }
    return 0;
  }
}
