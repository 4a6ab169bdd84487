/*
 * Makes the service download request parcelable so it can travel between Android components.
 * writeToParcel writes the view box, node id and transform, and CREATOR builds a new request by
 * reading them back.
 */
package com.amazon.drive.operation;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadRequest extends com.amazon.clouddrive.service.model.DownloadRequest implements Parcelable {
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The write order here must match the read order in createFromParcel, because a Parcel is
        // read by position. No other base-class state is written.
        parcel.writeInt(getViewBox());
        parcel.writeString(getNodeId());
        parcel.writeString(getTransform());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<DownloadRequest> CREATOR = new Parcelable.Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(final Parcel parcel) {
            final DownloadRequest newDownloadRequest = new DownloadRequest();
            newDownloadRequest.setViewBox(parcel.readInt());
            newDownloadRequest.setNodeId(parcel.readString());
            newDownloadRequest.setTransform(parcel.readString());

            return newDownloadRequest;
        }

        @Override
        public DownloadRequest[] newArray(final int size) {
            return new DownloadRequest[size];
        }
    };
}
