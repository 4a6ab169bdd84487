/*
 * Request data for listing one node's children: the node id plus assetMapping and tempLink, with
 * filters, fields, sort and paging inherited from PaginatedCloudDriveRequest. None of its own
 * three fields takes part in the inherited compareTo or hashCode.
 */
package com.amazon.clouddrive.service.model;

/**
 * Lists the children of a node.
 */
public class ListChildrenRequest extends PaginatedCloudDriveRequest {
    private String id;
    private String assetMapping;
    private String tempLink;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getAssetMapping() {
        return assetMapping;
    }

    public void setAssetMapping(final String assetMapping) {
        this.assetMapping = assetMapping;
    }

    public String getTempLink() {
        return tempLink;
    }

    public void setTempLink(final String tempLink) {
        this.tempLink = tempLink;
    }
}
