/*
 * Gives null-safe equality and a best-effort copy of a value. Immutable values come back as they
 * are; other values copy through Copyable, Date.clone or a reflectively called public clone
 * method.
 */
package com.amazon.identity.auth.device.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    /** Null-safe equality. */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A copy of the value: Copyable values copy themselves, immutable values are shared, other
     * Cloneable values are cloned.
     */
    @SuppressWarnings("unchecked")
    public static <T> T copyValue(T value) throws CloneNotSupportedException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Copyable) {
            return (T) ((Copyable) value).copy();
        }
        if (value instanceof Date) {
            return (T) ((Date) value).clone();
        }
        if (value instanceof Cloneable) {
            try {
                // Object.clone is protected, so getMethod finds clone only when the class declares
                // it public. Otherwise the NoSuchMethodException becomes a
                // CloneNotSupportedException.
                return (T) value.getClass().getMethod("clone").invoke(value);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new CloneNotSupportedException(e.toString());
            }
        }
        throw new CloneNotSupportedException(value.getClass().getName());
    }
}
