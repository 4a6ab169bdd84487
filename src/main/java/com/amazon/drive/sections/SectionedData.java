/*
 * Pairs a section with its data, such as that section's cursor.
 */
package com.amazon.drive.sections;

public final class SectionedData<T> {

    final Section section;
    final T data;

    public SectionedData(Section section, T data) {
        this.section = section;
        this.data = data;
    }
}
