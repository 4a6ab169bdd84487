/*
 * Holds the list of service plans returned for a plans request and builds hashCode, equals and
 * compareTo over that list plus the superclass state. compareTo compares the list first and asks
 * the superclass only when the lists tie. equals is true exactly when compareTo returns 0.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

public class GetServicePlansResponse extends CloudDriveResponse {
    /**
     * Package-private, so code in this package can set it without the setter; the getter and
     * setter pass the same list reference in and out.
     */
    List<ServicePlan> servicePlans;

    public List<ServicePlan> getServicePlansList() {
        return servicePlans;
    }

    public void setServicePlansList(List<ServicePlan> servicePlans) {
        this.servicePlans = servicePlans;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null list contributes 0; an empty list (hash 1) gives 2 here before the superclass
        // hash is mixed in.
        result = result + ((servicePlans == null) ? 0 : servicePlans.hashCode());
        result = prime * result + super.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (o != this) {
            if (o instanceof GetServicePlansResponse) {
                result = (compareTo((GetServicePlansResponse) o) == 0);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int compareTo(CloudDriveResponse o) {
        int result = -1;

        if (o == null) {
            result = -1;
        } else if (o == this) {
            result = 0;
        } else if (!(o instanceof GetServicePlansResponse)) {
            result = 1;
        } else {
            GetServicePlansResponse other = (GetServicePlansResponse) o;

            Object value1 = this.getServicePlansList();
            Object value2 = other.getServicePlansList();
            // Reference equality short-circuits, which also covers both lists being null; a null
            // list on this side sorts first.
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
                    final Comparable<Object> tmp = (Comparable<Object>)this.getServicePlansList();
                    result = tmp.compareTo(other.getServicePlansList());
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

            // Only reached when the plan lists tie, so the superclass fields decide the order and
            // therefore equality.
            result = super.compareTo(o);
        }

        return result;
    }

}
