/*
 * Wraps a value with a timestamp and two flags, dirty and deleted. The timestamp is cloned on the
 * way in and on the way out, so callers cannot change a stored time through a Date they hold. The
 * two markClean methods clear the dirty flag by comparing a given time with the stored one.
 * Equality, hashing and copy all cover the same four fields.
 */
package com.amazon.identity.auth.device.storage;

import com.amazon.identity.auth.device.utils.Copyable;
import com.amazon.identity.auth.device.utils.ObjectUtils;
import com.amazon.identity.auth.device.utils.ParamValidator;

import java.util.Date;
import java.util.Locale;

/**
 * Objects used to wrap a value, and store metadata about it.
 */
public final class TimestampedValue<T> implements Copyable {
    final T value;
    final Date timestamp;
    /**
     * Only the constructor and the two markClean methods write this field, and the markClean
     * methods only ever set it to false.
     */
    boolean dirty;
    boolean deleted;

    TimestampedValue(final T value, final Date dateTime, final boolean isDirty, final boolean isDeleted) {
        // Checked first because the clone below and later methods dereference the timestamp.
        ParamValidator.checkNotNull(dateTime, "dateTime");

        this.value = value;
        this.timestamp = (Date)dateTime.clone();
        this.dirty = isDirty;
        this.deleted = isDeleted;
    }

    final Date getTimestampCopy() {
        return (Date)this.timestamp.clone();
    }

    final void markCleanIfEqual(final Date timestamp) {
        // For example, a stored 1000 ms with an argument of 1000 clears dirty, while 999 or 1001
        // leaves it set.
        if (this.timestamp.equals(timestamp)) this.dirty = false;
    }

    final void markCleanIfNotAfter(final Date timestamp) {
        // For example, a stored 1000 ms with an argument of 1000 or 1500 clears dirty, while 999
        // leaves it set.
        if (!this.timestamp.after(timestamp)) this.dirty = false;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;

        int result = 1;
        result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (this.deleted ? 1231 : 1237);
        result = prime * result + (this.dirty ? 1231 : 1237);
        result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());

        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        } else {
            final TimestampedValue<?> that = (TimestampedValue<?>)obj;
            return ((this.deleted == that.deleted) && (this.dirty == that.dirty) &&
                    this.getTimestampCopy().equals(that.getTimestampCopy()) &&
                    ObjectUtils.equals(this.value, that.value));
        }
    }

    @Override
    public final String toString() {
        return String.format(Locale.US, "Value: %s, TimeStamp: %d, Deleted: %s, Dirty: %s",
                this.value != null ? this.value.toString() : "None", this.timestamp.getTime(),
                Boolean.toString(this.deleted), Boolean.toString(this.dirty));
    }

    @Override
    public final TimestampedValue<T> copy() {
        try {
            // The value is copied through ObjectUtils.copyValue, and its checked
            // CloneNotSupportedException is rethrown unchecked.
            return new TimestampedValue<T>(ObjectUtils.copyValue(this.value), (Date)this.timestamp.clone(),
                    this.dirty, this.deleted);
        } catch (final CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
