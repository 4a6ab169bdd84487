package com.amazon.clouddrive.model;

/**
 * A response that carries one page of nodes.
 *
 * @param <T> the node type
 */
public interface NodeListingResponse<T> extends CloudDriveResponse {

    java.util.List<T> getData();
}
