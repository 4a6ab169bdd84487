/*
 * Contract shared by every model serializer: write one JSON value to the generator for the given
 * instance, which may be null.
 */
package com.amazon.clouddrive.service.model.serializer;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Common interface for all JSON Serializers
 */
public interface JsonSerializer<T> {
  void serialize(
          @CheckForNull
      T instance,
          JsonGenerator jgen)
      throws IOException;
}
