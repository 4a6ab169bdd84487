/*
 * Carries an optional list of strings named include for a subscriptions request, with value
 * semantics layered over the superclass. compareTo looks at the list first and falls back to the
 * superclass only when the lists tie. equals is compareTo returning 0, and hashCode mixes the list
 * hash with the superclass hash.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

public class GetSubscriptionsRequest extends CloudDriveRequest {
    /**
     * Null means not set; compareTo orders a null list before any non-null one.
     */
    private List<String> include;

    public List<String> getInclude() {
        return include;
    }

    public void setInclude(List<String> include) {
        this.include = include;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For include = ["a"], List.hashCode is 31 * 1 + 97 = 128, so result becomes 129 before
        // the multiply by 31 below.
        result = result + ((getInclude() == null) ? 0 : getInclude().hashCode());
        result = prime * result + super.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (o != this) {
            if (o instanceof GetSubscriptionsRequest) {
                result = (compareTo((GetSubscriptionsRequest) o) == 0);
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
        } else if (!(o instanceof GetSubscriptionsRequest)) {
            result = 1;
        } else {
            GetSubscriptionsRequest other = (GetSubscriptionsRequest) o;

            Object value1 = this.getInclude();
            Object value2 = other.getInclude();
            // The same reference or both null skips to the superclass; otherwise a null list on
            // this side returns -1 and on the other side 1.
            if (value1 != value2) {
                if (value1 == null) {
                    return -1;
                }
                if (value2 == null) {
                    return 1;
                }
                // Ok, we should be comparable now
                if (value1 instanceof Comparable) {
                    @SuppressWarnings("unchecked")
                    final Comparable<Object> tmp = (Comparable<Object>)this.getInclude();
                    result = tmp.compareTo(other.getInclude());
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

            // The lists tied, so the superclass comparison decides.
            result = super.compareTo(o);
        }

        return result;
    }

}
