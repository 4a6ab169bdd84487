/*
 * Value object describing one local media file: its media store id, optional display name,
 * modification time, URI, MIME type and orientation. All fields are final and set once, either
 * from the cursor or from a parcel. equals and hashCode cover every field, so two reads of the
 * same row compare equal only if nothing changed. As a Parcelable, it can be passed between
 * Android components.
 */
package com.amazon.drive.picker.external;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class LocalMediaItem implements Parcelable {
    final long id;
    @Nullable
    final String displayName;
    /**
     * Milliseconds since the epoch, converted from seconds when read from the cursor.
     */
    final long dateModifiedMS;
    public final Uri fileUri;
    final String mimeType;
    final int orientation;
    public static final Parcelable.Creator<LocalMediaItem> CREATOR = new Parcelable.Creator() {
        public LocalMediaItem createFromParcel(Parcel parcel) {
            return new LocalMediaItem(parcel);
        }


        public LocalMediaItem[] newArray(int size) {
            return new LocalMediaItem[size];
        }
    };

    LocalMediaItem(final long id,
                   @Nullable final String displayName,
                   final long dateModifiedMS,
                   final Uri fileUri,
                   final String mimeType,
                   final int orientation) {
        this.id = id;
        this.displayName = displayName;
        this.dateModifiedMS = dateModifiedMS;
        this.fileUri = fileUri;
        this.mimeType = mimeType;
        this.orientation = orientation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final LocalMediaItem that = (LocalMediaItem) o;

        if (id != that.id) return false;
        if (dateModifiedMS != that.dateModifiedMS) return false;
        if (orientation != that.orientation) return false;
        // A null display name equals only another null name.
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
        // fileUri and mimeType are dereferenced directly, so equals and hashCode expect both to be
        // non-null.
        if (!fileUri.equals(that.fileUri)) return false;
        return mimeType.equals(that.mimeType);

    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its two halves, and the fields are combined
        // with the usual 31 multiplier, using the same fields as equals.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (int) (dateModifiedMS ^ (dateModifiedMS >>> 32));
        result = 31 * result + fileUri.hashCode();
        result = 31 * result + mimeType.hashCode();
        result = 31 * result + orientation;
        return result;
    }

    @Override
    public String toString() {
        return "LocalMediaItem{" +
                "id='" + id + '\'' +
                ", displayName='" + displayName + '\'' +
                ", dateModifiedMS=" + dateModifiedMS +
                ", fileUri=" + fileUri +
                ", mimeType='" + mimeType + '\'' +
                ", orientation=" + orientation +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in this fixed order, and the parcel constructor must read them back in
     * exactly the same order.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(displayName);
        parcel.writeLong(dateModifiedMS);
        // The URI is written as a nested Parcelable with the same flags and read back with Uri's
        // class loader.
        parcel.writeParcelable(fileUri, i);
        parcel.writeString(mimeType);
        parcel.writeInt(orientation);
    }

    private LocalMediaItem(Parcel parcel) {
        id = parcel.readLong();
        displayName = parcel.readString();
        dateModifiedMS = parcel.readLong();
        fileUri = parcel.readParcelable(Uri.class.getClassLoader());
        mimeType = parcel.readString();
        orientation = parcel.readInt();
    }
}
