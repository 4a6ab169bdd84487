package com.amazon.clouddrive.service.model;

/**
 * A cover of a collection.
 */
public class CoverObject {
}
