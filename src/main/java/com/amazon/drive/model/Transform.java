package com.amazon.drive.model;

/**
 * A server-side transform of a node's content. {@link #mValue} is the name the service and the
 * nodes provider use for it; {@link #mExtension} is the extension of the transformed content, which
 * chooses its previewer.
 */
public enum Transform {
    IMAGE_THUMBNAIL("IMAGE_THUMBNAIL", "jpg"),
    VIDEO_TRANSCODE("VIDEO_TRANSCODE", "mp4"),
    DOCUMENT_CONVERSION("DOCUMENT_CONVERSION", "pdf");

    public final String mValue;
    public final String mExtension;

    Transform(final String value, final String extension) {
        mValue = value;
        mExtension = extension;
    }
}
