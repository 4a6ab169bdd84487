package com.amazon.drive.util;

/**
 * Has two forms: a shared None singleton and Some. Some may hold null when it is created with
 * of().
 */
public abstract class Optional<T> {
    /**
     * Static reference to none.
     */
    private static final Optional NONE = new None();

    /**
     * {@code true} if the optional contains a valid object.
     * {@code false} otherwise.
     */
    public final boolean mHasValue;

    /**
     * Constructor that sets {@link #mHasValue} to specified value.
     *
     * @param hasValue whether the optional instance has a valid object
     */
    Optional(final boolean hasValue) {
        this.mHasValue = hasValue;
    }

    /**
     * If the object is present then it's value is returned
     * else the default value is returned. A useful helper method
     * around {@link #mHasValue}
     *
     * @param defaultReplacement the default value to be returned if object not present
     * @return the actual object's value (if present) else the default object.
     */
    public final T orElse(final T defaultReplacement) {
        // A Some holding null returns null here, not the default.
        return mHasValue ? get() : defaultReplacement;
    }

    /**
     * Returns the reference of the object that is <b>guaranteed to be present</b>
     *
     * @return reference to the object. Could be null if reference itself is null.
     */
    public abstract T get();

    /**
     * Factory to return empty {@link Optional}
     *
     * @param <V> type of reference that this optional instance contains
     * @return instance of {@link Optional} that does <b>NOT</b> contain a valid reference
     */
    @SuppressWarnings("unchecked")
    public static <V> Optional<V> absent() {
        // Every absent() returns the one NONE instance whatever V is, so absent optionals are
        // equal by reference.
        return (Optional<V>) NONE;
    }

    /**
     * Factory to return {@link Optional} containing the given reference.
     *
     * @param reference reference to wrap in an instance of {@link Optional}
     * @param <V> type of reference that this optional instance will contain.
     * @return instance of {@link Optional} that <b>contains</b> a valid reference
     */
    public static <V> Optional<V> of(final V reference) {
        // Unlike fromNullable, a null reference still gives a present Optional.
        return new Some<>(reference);
    }

    /**
     * Factory to return {@link Optional} containing the given reference or empty instance.
     *
     * @param nullableReference nullable reference to wrap in an {@link Optional} instance
     * @param <V> type of reference that this optional instance will contain.
     * @return instance of {@link Optional} that <b>does/doesn't contain</b> a valid reference
     */
    public static <V> Optional<V> fromNullable(final V nullableReference) {
        // null maps to the shared NONE, never to a Some holding null.
        return (nullableReference == null) ? Optional.<V>absent() : new Some<>(nullableReference);
    }

    @Override
    public String toString() {
        return "Optional{"
                + "value=" + (mHasValue ? String.valueOf(get()) : "(absent)")
                + '}';
    }

    /**
     * Default None implementation of {@link Optional} which does
     * <b>not</b> contain a valid reference.
     */
    private static final class None extends Optional<Object> {

        private None() {
            super(false);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object get() {
            // Not reached through orElse, which checks mHasValue first.
            return null;
        }
    }

    /**
     * Other implementation of {@link Optional} which contains a valid reference.
     *
     * @param <V> type of object that this instance of {@link Optional} contains.
     */
    private static final class Some<V> extends Optional<V> {
        private final V item;

        private Some(final V item) {
            super(true);
            this.item = item;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public V get() {
            return item;
        }

        @Override
        public boolean equals(final Object o) {
            boolean equals = true;
            if (this != o) {
                if (o == null || getClass() != o.getClass()) {
                    equals = false;
                } else {
                    //noinspection unchecked
                    final Some<V> some = (Some<V>) o;

                    // Two Some values are equal when both items are null or the items are equal. A
                    // None never equals a Some.
                    if (item != null ? !item.equals(some.item) : some.item != null) {
                        equals = false;
                    }
                }
            }
            return equals;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: a null item hashes to 0.
            return item != null ? item.hashCode() : 0;
        }
    }
}
