/*
 * Listing request without a node id: assetMapping and tempLink sit beside the inherited paging
 * values, and neither field takes part in the inherited equality, ordering or hashing.
 */
package com.amazon.clouddrive.service.model;

/**
 * Lists nodes, e.g. those matching a filter.
 */
public class ListNodeRequest extends PaginatedCloudDriveRequest {
    private String assetMapping;
    private String tempLink;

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
