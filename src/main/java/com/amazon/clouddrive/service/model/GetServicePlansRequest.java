/*
 * Holds an optional Boolean filter flag for a service-plans request and gives the request value
 * semantics on top of the superclass. hashCode, equals and compareTo each read the flag first and
 * then defer to the superclass. equals is defined as compareTo returning 0, so a field added here
 * must be added to both compareTo and hashCode.
 */
package com.amazon.clouddrive.service.model;

public class GetServicePlansRequest extends CloudDriveRequest {
    /**
     * Tri-state: null means unset, and compareTo orders a null flag before either Boolean value.
     */
    private Boolean filter;

    public Boolean isFilter() {
        return filter;
    }

    public void setFilter(Boolean filter) {
        this.filter = filter;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The flag hash is added to the seed of 1 without a multiplier; with TRUE (hash 1231) this
        // gives 1232, and the next line yields 31 * 1232 + super.hashCode().
        result = result + ((isFilter() == null) ? 0 : isFilter().hashCode());
        result = prime * result + super.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        // The same reference is equal at once; otherwise the argument must pass instanceof and
        // compare as 0, so a null argument gives false.
        if (o != this) {
            if (o instanceof GetServicePlansRequest) {
                result = (compareTo((GetServicePlansRequest) o) == 0);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int compareTo(CloudDriveRequest o) {
        int result = -1;

        // A null argument returns -1 instead of throwing; a request of another class returns 1, so
        // it never compares equal.
        if (o == null) {
            result = -1;
        } else if (o == this) {
            result = 0;
        } else if (!(o instanceof GetServicePlansRequest)) {
            result = 1;
        } else {
            GetServicePlansRequest other = (GetServicePlansRequest) o;

            Object value1 = this.isFilter();
            Object value2 = other.isFilter();
            // Identical references, including both null, skip straight to the superclass;
            // otherwise an unset flag sorts first.
            if (value1 != value2) {
                if (value1 == null) {
                    return -1;
                }
                if (value2 == null) {
                    return 1;
                }
                // Ok, we should be comparable now
                if (value1 instanceof Comparable<?>) {
                    // Boolean ordering puts false before true; a nonzero answer decides, and a tie
                    // falls through to the superclass.
                    result = this.isFilter().compareTo(other.isFilter());
                    if (result != 0) {
                        return result;
                    }
                } else if ( !value1.equals(value2) ) {
                    int localhash = value1.hashCode();
                    int argHash = value2.hashCode();

                    if (localhash < argHash) {
                        return -1;
                    } else if (localhash > argHash) {
                        return 1;
                    }
                }
            }

            // Reached only when the flags tie, so state held by the superclass breaks the tie.
            result = super.compareTo(o);
        }

        return result;
    }

}
