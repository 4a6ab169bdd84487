/*
 * Holds the subscriptions returned for a subscriptions request and defines value semantics over
 * that list and the superclass. compareTo orders by the list first and consults the superclass on
 * a tie. equals holds exactly when compareTo returns 0, and hashCode combines the list hash with
 * the superclass hash the same way.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

public class GetSubscriptionsResponse extends CloudDriveResponse {
    /**
     * May be null; the list's equals and hashCode, and so this class's, depend on the equals and
     * hashCode of each CloudDriveSubscription element.
     */
    private List<CloudDriveSubscription> subscriptionsList;

    public List<CloudDriveSubscription> getSubscriptionsList() {
        return subscriptionsList;
    }

    public void setSubscriptionsList(List<CloudDriveSubscription> subscriptionsList) {
        this.subscriptionsList = subscriptionsList;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // An unset list adds 0 and an empty list adds 1, so the two hash differently even though
        // both mean no subscriptions.
        result = result + ((getSubscriptionsList() == null) ? 0 : getSubscriptionsList().hashCode());
        result = prime * result + super.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (o != this) {
            if (o instanceof GetSubscriptionsResponse) {
                result = (compareTo((GetSubscriptionsResponse) o) == 0);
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
        } else if (!(o instanceof GetSubscriptionsResponse)) {
            result = 1;
        } else {
            GetSubscriptionsResponse other = (GetSubscriptionsResponse) o;

            Object value1 = this.getSubscriptionsList();
            Object value2 = other.getSubscriptionsList();
            // Identical references, including two nulls, tie without touching the elements; a null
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
                    final Comparable<Object> tmp = (Comparable<Object>)this.getSubscriptionsList();
                    result = tmp.compareTo(other.getSubscriptionsList());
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

            // Only when the subscription lists tie does the superclass state decide.
            result = super.compareTo(o);
        }

        return result;
    }

}
