/*
 * Request data for reading one node by id, with optional fields, assetMapping and tempLink strings
 * beside the base request's application id and eTag. Unlike the listing requests, it extends
 * CloudDriveRequest directly and so inherits no paging values.
 */
package com.amazon.clouddrive.service.model;

/**
 * Reads one node.
 */
public class GetNodeRequest extends CloudDriveRequest {
    private String id;
    private String fields;
    private String assetMapping;
    private String tempLink;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(final String fields) {
        this.fields = fields;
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
