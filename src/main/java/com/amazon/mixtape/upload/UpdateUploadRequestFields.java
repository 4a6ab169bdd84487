package com.amazon.mixtape.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.clouddrive.utils.Optional;

/**
 * Used to collect modifiable fields for an {@link UploadRequest}.
 * The {@link #mName} will update what is known of this upload requests name variable.
 * The {@link #mState} will update what is known of this upload request state variable.
 *
 */
public class UpdateUploadRequestFields implements Parcelable {

    /**
     * Constructs an UpdateUploadRequestFields for the given
     * account and request. Adding fields like {@link #mName} will add to the
     * fields updated for the given request.
     * @param accountId the account for the request
     * @param uploadRequestId id of the request to be updated
     */
    public UpdateUploadRequestFields(String accountId, int uploadRequestId) {
        mAccountId = accountId;
        mUploadRequestId = uploadRequestId;
    }

    /**
     * The updated name to be set on the {@link UploadRequest} asociated with this
     */
    Optional<String> mName = Optional.absent();

    /**
     * The updated state to be set on the {@link UploadRequest} asociated with this
     */
    Optional<UploadRequest.State> mState = Optional.absent();

    final String mAccountId;
    final int mUploadRequestId;

    /**
     * Sets the {@link #mState} to be queued.
     */
    public final void setStateToQueued() {
        // QUEUED is the only state this class can set, and the only one restored from a parcel.
        mState = Optional.of(UploadRequest.State.QUEUED);
    }

    /*
     * Method overrides to provide hash and equality implementations for the builder.
     */
    @Override
    public int hashCode() {
        // Only the account and request id take part, matching equals(). Two updates for the same
        // request are equal whatever name or state they carry.
        return mAccountId.hashCode() ^ mUploadRequestId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof UpdateUploadRequestFields) {
            UpdateUploadRequestFields otherBuilder = (UpdateUploadRequestFields)other;
            return otherBuilder.mUploadRequestId == mUploadRequestId
                && otherBuilder.mAccountId.equals(mAccountId);
        }
        return false;
    }

    /**
     * Creator to provide standard generation of UpdateUploadRequestFields object.
     */
    public static final Creator<UpdateUploadRequestFields> CREATOR = new Creator<UpdateUploadRequestFields>() {
        @Override
        public final UpdateUploadRequestFields createFromParcel(final Parcel parcel) {
            // The read order must mirror writeToParcel(): account, id, then a flag byte and a
            // value for the name, then the same for the state.
            final String accountId = parcel.readString();
            final int uploadRequestId = parcel.readInt();
            String name = null;
            // A flag byte above zero means a string follows; zero means the field was absent.
            if (parcel.readByte() > 0) {
                name = parcel.readString();
            }
            String state = null;
            if (parcel.readByte() > 0) {
                state = parcel.readString();
            }

            final UpdateUploadRequestFields builder =
                new UpdateUploadRequestFields(accountId, uploadRequestId);
            if (name != null) {
                builder.mName = Optional.of(name);
            }
            // Any state name other than QUEUED is dropped, leaving mState absent.
            if (state != null && UploadRequest.State.QUEUED.name().equals(state)) {
                builder.setStateToQueued();
            }

            return builder;
        }

        @Override
        public final UpdateUploadRequestFields[] newArray(final int size) {
            return new UpdateUploadRequestFields[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // An update with neither a name nor a state cannot be parceled.
        if (!mName.isPresent() && !mState.isPresent()) {
            throw new IllegalArgumentException(
                "No modification was specified in UpdateUploadRequestFields for request: " +
                    mUploadRequestId );
        } else {
            dest.writeString(mAccountId);
            dest.writeInt(mUploadRequestId);
            if (mName.isPresent()) {
                dest.writeByte((byte) 1);
                dest.writeString(mName.get());
            } else {
                dest.writeByte((byte) 0);
            }
            if (mState.isPresent()) {
                dest.writeByte((byte) 1);
                dest.writeString(mState.get().name());
            } else {
                dest.writeByte((byte) 0);
            }
        }
    }
}
