/*
 * Plain holder of a file node's content details: size, MD5 checksum, media type, extension,
 * content date and version as nullable values, image and video details as string maps, and
 * document details as a DocumentProperties object. Each field is set and read through an accessor
 * pair with no checks or copying.
 */
package com.amazon.clouddrive.service.model;

import java.util.Map;

/**
 * What a file node holds: size, checksum, type and the details of an image, video or document.
 */
public class ContentProperties {
    /**
     * Boxed, so an absent size stays null rather than reading as zero.
     */
    private Long size;
    private String md5;
    private String contentType;
    private String extension;
    private String contentDate;
    /**
     * Also boxed; null means no version was given.
     */
    private Long version;
    /**
     * Image and video details are free-form key-value maps, stored exactly as passed to their
     * setters.
     */
    private Map<String, String> image;
    private Map<String, String> video;
    private DocumentProperties document;

    public Long getSize() {
        return size;
    }

    public void setSize(final Long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(final String md5) {
        this.md5 = md5;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(final String extension) {
        this.extension = extension;
    }

    public String getContentDate() {
        return contentDate;
    }

    public void setContentDate(final String contentDate) {
        this.contentDate = contentDate;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(final Long version) {
        this.version = version;
    }

    public Map<String, String> getImage() {
        return image;
    }

    public void setImage(final Map<String, String> image) {
        this.image = image;
    }

    public Map<String, String> getVideo() {
        return video;
    }

    public void setVideo(final Map<String, String> video) {
        this.video = video;
    }

    public DocumentProperties getDocument() {
        return document;
    }

    public void setDocument(final DocumentProperties document) {
        this.document = document;
    }
}
