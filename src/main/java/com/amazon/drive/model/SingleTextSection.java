package com.amazon.drive.model;

import java.io.Serializable;

/**
 * A section of the media picker shown as one line of text. Sections are equal when their ids are,
 * so a selection survives a change of the shown text.
 */
public class SingleTextSection implements Serializable {

    public final long id;
    public final String text;

    public SingleTextSection(final long id, final String text) {
        this.id = id;
        this.text = text;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof SingleTextSection && ((SingleTextSection) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
