package com.amazon.client.metrics;

/**
 * An exception that is thrown when an issue is encountered by a codec.
 */
public class CodecException extends Exception {
  /**
   * Default public constructor
   */
  public CodecException() {
  }

  /**
   * Public constructor with message
   */
  public CodecException(final String message) {
    super(message);
  }

  /**
   * Public constructor with throwable.
   */
  public CodecException(final Throwable cause) {
    // Keeps the underlying failure available through getCause().
    super(cause);
  }
}
