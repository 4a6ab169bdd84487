package com.amazon.clouddrive.utils;

/**
 * A value that may be absent; a request field that is absent is not sent.
 */
public final class Optional<T> {
    private static final Optional<Object> ABSENT = new Optional<Object>(false, null);

    public final boolean mHasValue;
    private final T mValue;

    private Optional(final boolean hasValue, final T value) {
        mHasValue = hasValue;
        mValue = value;
    }

    public static <V> Optional<V> of(final V value) {
        return new Optional<V>(true, value);
    }

    @SuppressWarnings("unchecked")
    public static <V> Optional<V> absent() {
        return (Optional<V>) ABSENT;
    }

    public boolean isPresent() {
        return mHasValue;
    }

    public T get() {
        return mValue;
    }
}
