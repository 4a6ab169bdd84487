/*
 * Adds no fields of its own: hashCode scales the superclass hash after a seed of 1, and equals and
 * compareTo check only the class before deferring to the superclass.
 */
package com.amazon.clouddrive.service.model;

public class GetUsageRequest extends CloudDriveRequest {
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With no own fields the result is 31 + super.hashCode().
        result = prime * result + super.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (o != this) {
            if (o instanceof GetUsageRequest) {
                result = (compareTo((GetUsageRequest) o) == 0);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int compareTo(CloudDriveRequest o) {
        int result = -1;

        if (o == null) {
            result = -1;
        } else if (o == this) {
            result = 0;
        } else if (!(o instanceof GetUsageRequest)) {
            // A request of another type compares as 1, never 0, so equals with it is false.
            result = 1;
        } else {
            result = super.compareTo(o);
        }

        return result;
    }

}
