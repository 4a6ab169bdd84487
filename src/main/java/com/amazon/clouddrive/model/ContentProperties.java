/*
 * Holds the content keys of a file node and orders instances key by key, from size first to image
 * last. hashCode, equals and compareTo read the same seven fields, and equality means compareTo
 * returns 0.
 */
package com.amazon.clouddrive.model;

/**
 * The content keys of a file node, JSON "contentProperties": size, md5, contentType, extension,
 * contentDate, version and the image's own properties.
 */
public final class ContentProperties implements java.lang.Comparable<ContentProperties> {

    public java.lang.Long size;

    public java.lang.String md5;

    public java.lang.String contentType;

    public java.lang.String extension;

    public java.lang.String contentDate;

    public java.lang.Long version;

    /** The "image" object's scalar keys as text; null for content that is not an image. */
    public java.util.Map<java.lang.String, java.lang.String> image;

    /**
     * Getters exist only for size, md5, contentDate and image; the other keys are read through
     * their public fields.
     */
    public java.lang.Long getSize() {
        return size;
    }

    public java.lang.String getMd5() {
        return md5;
    }

    public java.lang.String getContentDate() {
        return contentDate;
    }

    public java.util.Map<java.lang.String, java.lang.String> getImage() {
        return image;
    }

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(size, md5, contentType, extension, contentDate, version, image);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof ContentProperties && compareTo((ContentProperties) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final ContentProperties that) {
        // A null argument gives -1 rather than an exception. There is no identity shortcut, so
        // comparing an object with itself walks all seven fields.
        if (that == null)    return -1;
        int ret;
        // size comes first, so properties of different sizes order by size alone, whatever their
        // md5.
        if ((ret = ObjectComparator.compare(size, that.size)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(md5, that.md5)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(contentType, that.contentType)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(extension, that.extension)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(contentDate, that.contentDate)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(version, that.version)) != 0)    return ret;
        return ObjectComparator.compare(image, that.image);
    }
}
