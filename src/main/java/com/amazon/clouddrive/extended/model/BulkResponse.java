/*
 * Holds the outcome of a bulk call for subclasses such as the add/remove-children response. The
 * setters are final, so every subclass fills the two fields the same way. Equality compares
 * errorMap, then message.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.CloudDriveResponse;
import com.amazon.clouddrive.model.ObjectComparator;

import java.util.Map;

/**
 * The result of a bulk call, JSON {"errorMap": {id: status code}, "message": text}. The map holds
 * only the ids that failed.
 */
public class BulkResponse implements CloudDriveResponse {

    public Map<String, Integer> errorMap;

    public String message;

    public final void setErrorMap(final Map<String, Integer> errorMap) {
        this.errorMap = errorMap;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    @Override
    public int hashCode() {
        return ObjectComparator.hash(errorMap, message);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this || obj instanceof BulkResponse && compareTo((BulkResponse) obj) == 0;
    }

    /**
     * Two responses are equal only when both errorMap and message compare equal. A null argument
     * gives -1 and a response of another type gives 1.
     */
    @Override
    public int compareTo(final CloudDriveResponse v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof BulkResponse))    return 1;
        final BulkResponse that = (BulkResponse) v;
        final int ret = ObjectComparator.compare(errorMap, that.errorMap);
        return ret != 0 ? ret : ObjectComparator.compare(message, that.message);
    }
}
