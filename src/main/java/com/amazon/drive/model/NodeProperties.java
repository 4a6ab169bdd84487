/*
 * Holds six values of one node: name, id, extension, MD5, content type and size. It is built
 * either from a cursor row or from a Parcel. The cursor constructor looks each column up by name,
 * so the query must select every column of NODE_PROPERTIES_PROJECTION. The Parcel path depends on
 * writeToParcel and createFromParcel using the same field order.
 */
package com.amazon.drive.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The properties of one node that the previewers, downloads and exports need. Read from a row of
 * the nodes provider queried with {@link #NODE_PROPERTIES_PROJECTION}. Parcelable so it can travel
 * in fragment arguments.
 */
public class NodeProperties implements Parcelable {

    public static final Parcelable.Creator<NodeProperties> CREATOR = new Parcelable.Creator<NodeProperties>() {
        @Override
        public NodeProperties createFromParcel(final Parcel parcel) {
            // Java evaluates arguments left to right, so the five string reads fill name, id,
            // extension, md5 and content type in the order writeToParcel wrote them. Reordering
            // only one side would silently swap fields.
            return new NodeProperties(parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readLong());
        }

        @Override
        public NodeProperties[] newArray(final int size) {
            return new NodeProperties[size];
        }
    };

    /**
     * The columns a query must select for the cursor constructor to find them; the order here does
     * not matter, because columns are looked up by name.
     */
    public static final String[] NODE_PROPERTIES_PROJECTION = { "name", "node_id",
        "content_extension", "content_md5", "content_type", "content_size" };

    public final String nodeName;
    public final String nodeId;
    public final String extension;
    public final String md5;
    public final String contentType;
    public final long size;

    public NodeProperties(final Cursor cursor) {
        // getColumnIndex returns -1 for a column the cursor lacks, and -1 is not a valid column to
        // read.
        this(cursor.getString(cursor.getColumnIndex("name")),
            cursor.getString(cursor.getColumnIndex("node_id")),
            cursor.getString(cursor.getColumnIndex("content_extension")),
            cursor.getString(cursor.getColumnIndex("content_md5")),
            cursor.getString(cursor.getColumnIndex("content_type")),
            cursor.getLong(cursor.getColumnIndex("content_size")));
    }

    public NodeProperties(final String nodeName, final String nodeId, final String extension,
                          final String md5, final String contentType, final long size) {
        this.nodeName = nodeName;
        this.nodeId = nodeId;
        this.extension = extension;
        this.md5 = md5;
        this.contentType = contentType;
        this.size = size;
    }

    @Override
    public int describeContents() {
        // Nothing special, such as a file descriptor, is written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(nodeName);
        parcel.writeString(nodeId);
        parcel.writeString(extension);
        parcel.writeString(md5);
        parcel.writeString(contentType);
        // size goes last as a long, matching the final readLong in CREATOR.
        parcel.writeLong(size);
    }
}
