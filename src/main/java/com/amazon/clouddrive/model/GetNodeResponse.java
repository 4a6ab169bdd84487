package com.amazon.clouddrive.model;

/**
 * The node read by a get-node call; tempLink is set when the request asked for it.
 */
public final class GetNodeResponse extends Node {
}
