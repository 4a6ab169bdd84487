package com.amazon.mixtape.provider.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a table or view that {@link com.amazon.mixtape.provider.MixtapeProvider} serves.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    /** The SQLite table or view name, also the URI path segment. */
    String name();

    String contentMimeType();

    String contentItemMimeType();

    /** The selection of one item; {@code %s} stands for the last path segment of the item URI. */
    String contentItemSelection();
}
