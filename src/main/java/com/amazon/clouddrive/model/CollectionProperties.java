package com.amazon.clouddrive.model;

/**
 * The properties of a collection node. No caller reads any of its keys, so it carries none, and
 * the node reader skips the "collectionProperties" value.
 */
public final class CollectionProperties {
}
