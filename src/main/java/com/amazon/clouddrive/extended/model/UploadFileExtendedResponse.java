/*
 * Response model for file uploads that carries a location string next to the extended node fields.
 * Its ordering compares mLocation first and lets the superclass decide only on a tie, and equals
 * and hashCode rely on the same fields so they agree.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.EditableNode;
import com.amazon.clouddrive.model.ObjectComparator;

public final class UploadFileExtendedResponse extends NodeExtended {

    public String mLocation;

    @Override
    public final int compareTo(final EditableNode obj) {
        final int retVal;

        if (null == obj) {
            retVal = -1;
        } else if (obj == this) {
            retVal = 0;
        } else if (!(obj instanceof UploadFileExtendedResponse)) {
            retVal = 1;
        } else {
            final UploadFileExtendedResponse node = (UploadFileExtendedResponse) obj;

            retVal = ObjectComparator.compare(mLocation, node.mLocation);

            if (0 == retVal) {
                // Equal locations are not enough; the base node fields must also match for 0.
                return super.compareTo(obj);
            }
        }

        return retVal;
    }

    @Override
    public final boolean equals(final Object obj) {
        return obj == this || obj instanceof UploadFileExtendedResponse
                && compareTo((UploadFileExtendedResponse) obj) == 0;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result += (null == mLocation ? 0 : mLocation.hashCode());
        // Example: a location with hash 5 gives result 6, so the hash is 186 plus the superclass
        // hash.
        return prime * result + super.hashCode();
    }

}
