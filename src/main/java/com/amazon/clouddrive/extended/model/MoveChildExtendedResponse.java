/*
 * Adds the location returned by a move to the extended node. Equality checks location first, then
 * hands over to NodeExtended for the share URL and node fields.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.EditableNode;
import com.amazon.clouddrive.model.ObjectComparator;

/**
 * The moved node, with its "location".
 */
public final class MoveChildExtendedResponse extends NodeExtended {

    public String location;

    @Override
    public final int compareTo(final EditableNode obj) {
        final int retVal;

        if (null == obj) {
            retVal = -1;
        } else if (obj == this) {
            retVal = 0;
        } else if (!(obj instanceof MoveChildExtendedResponse)) {
            retVal = 1;
        } else {
            // A non-zero location comparison is returned at once; only a tie reaches
            // NodeExtended's comparison.
            retVal = ObjectComparator.compare(location, ((MoveChildExtendedResponse) obj).location);

            if (0 == retVal) {
                return super.compareTo(obj);
            }
        }

        return retVal;
    }

    @Override
    public final boolean equals(final Object obj) {
        return obj == this || obj instanceof MoveChildExtendedResponse
                && compareTo((MoveChildExtendedResponse) obj) == 0;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result += (null == location ? 0 : location.hashCode());
        // With location "a", whose String hash is 97, result is 98 and the hash is 31 * 98 +
        // super.hashCode(), which is 3038 + super.hashCode().
        return prime * result + super.hashCode();
    }

}
