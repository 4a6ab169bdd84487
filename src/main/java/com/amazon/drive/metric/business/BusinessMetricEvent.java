/*
 * Holds one business metric occurrence as Parcelable data. The metric, page, start and end times
 * and count are fixed at construction. Optional fields start absent and are filled by the
 * chainable setters or by direct assignment. writeToParcel and the private Parcel constructor must
 * handle fields in the same order, and each optional is encoded as an int flag followed by its
 * value only when the flag is 1.
 */
package com.amazon.drive.metric.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.drive.util.Optional;

/**
 * Object for a business metric event.
 */
public class BusinessMetricEvent implements Parcelable {

    public final BusinessMetric mBusinessMetric;
    public final String mPageName;
    public final long mStartTime;
    public final long mEndTime;
    public final long mCount;
    /**
     * These fields are public and not final because the reporter assigns mNodeId, mExtension and
     * mFileSize directly after construction.
     */
    public Optional<String> mSessionId;
    public Optional<String> mNodeId;
    public Optional<String> mEventTag;
    public Optional<String> mExtension;
    public Optional<Long> mFileSize;
    public Optional<Long> mDuration;

    /**
     * Every optional is set to absent here so none is null; the parcel writers read mHasValue on
     * each and would throw on a null field.
     */
    public BusinessMetricEvent(final BusinessMetric businessMetric, final String pageName,
            final long startTime, final long endTime, final long count) {
        mBusinessMetric = businessMetric;
        mPageName = pageName;
        mStartTime = startTime;
        mEndTime = endTime;
        mCount = count;
        mSessionId = Optional.absent();
        mEventTag = Optional.absent();
        mNodeId = Optional.absent();
        mExtension = Optional.absent();
        mFileSize = Optional.absent();
        mDuration = Optional.absent();
    }

    /**
     * A null tag becomes absent. The method returns this so it can be chained after the
     * constructor.
     */
    public final BusinessMetricEvent setEventTag(final String eventTag) {
        mEventTag = Optional.fromNullable(eventTag);
        return this;
    }

    public final BusinessMetricEvent setSessionId(final String sessionId) {
        mSessionId = Optional.fromNullable(sessionId);
        return this;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side needs the
     * same change to the other.
     */
    private BusinessMetricEvent(final Parcel parcel) {
        // The metric travels as a Serializable, matching writeSerializable in writeToParcel.
        mBusinessMetric = (BusinessMetric)parcel.readSerializable();
        mPageName = parcel.readString();
        mStartTime = parcel.readLong();
        mEndTime = parcel.readLong();
        mCount = parcel.readLong();
        mSessionId = readOptionalStringFromParcel(parcel);
        mNodeId = readOptionalStringFromParcel(parcel);
        mEventTag = readOptionalStringFromParcel(parcel);
        mExtension = readOptionalStringFromParcel(parcel);
        mFileSize = readOptionalLongFromParcel(parcel);
        mDuration = readOptionalLongFromParcel(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mBusinessMetric);
        dest.writeString(mPageName);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeLong(mCount);
        // The order of the optional fields here must match the order of the read calls in the
        // Parcel constructor.
        writeStringToParcel(mSessionId, dest);
        writeStringToParcel(mNodeId, dest);
        writeStringToParcel(mEventTag, dest);
        writeStringToParcel(mExtension, dest);
        writeLongToParcel(mFileSize, dest);
        writeLongToParcel(mDuration, dest);
    }

    /**
     * Android rebuilds instances through this static CREATOR field; the raw Creator type is why
     * the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    public static Creator<BusinessMetricEvent> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(final Parcel source) {
            return new BusinessMetricEvent(source);
        }

        @Override
        public Object[] newArray(final int size) {
            return new BusinessMetricEvent[size];
        }
    };

    private static void writeStringToParcel(final Optional<String> str, final Parcel parcel) {
        // An absent value writes only the int 0; a present "x" writes the int 1 and then "x".
        parcel.writeInt(str.mHasValue ? 1 : 0);
        if (str.mHasValue) {
            parcel.writeString(str.get());
        }
    }

    private static void writeLongToParcel(final Optional<Long> num, final Parcel parcel) {
        parcel.writeInt(num.mHasValue ? 1 : 0);
        if (num.mHasValue)
        {
            parcel.writeLong(num.get());
        }
    }

    private static Optional<String> readOptionalStringFromParcel(final Parcel parcel) {
        // Any flag other than 1 is read as absent, and no value follows it in the parcel.
        boolean hasValue = parcel.readInt() == 1;
        return hasValue ? Optional.of(parcel.readString()) : Optional.absent();
    }

    private static Optional<Long> readOptionalLongFromParcel(final Parcel parcel) {
        boolean hasValue = parcel.readInt() == 1;
        return hasValue ? Optional.of(parcel.readLong()) : Optional.absent();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "BusinessMetricEvent{" +
                "mBusinessMetric=" + mBusinessMetric +
                ", mPageName='" + mPageName + '\'' +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mCount=" + mCount +
                ", mSessionId=" + mSessionId +
                ", mNodeId=" + mNodeId +
                ", mEventTag=" + mEventTag +
                ", mExtension=" + mExtension +
                ", mFileSize=" + mFileSize +
                ", mDuration=" + mDuration +
                '}';
    }
}
