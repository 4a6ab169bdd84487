/*
 * Holds the list of access rules from the reply and compares replies by that list alone.
 */
package com.amazon.clouddrive.model;

/**
 * The application's access rules, JSON {"accessRules": [AccessRule, ...]}.
 */
public final class GetApplicationAccessRulesResponse implements CloudDriveResponse {

    public java.util.List<AccessRule> accessRules;

    @java.lang.Override()
    public int hashCode() {
        // Only accessRules feeds hashCode, equals and compareTo, so replies holding equal lists
        // are equal and hash alike.
        return ObjectComparator.hash(accessRules);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof GetApplicationAccessRulesResponse
                && compareTo((GetApplicationAccessRulesResponse) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveResponse v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        // Another response class gives 1 and null gives -1, before the list is read.
        if (!(v instanceof GetApplicationAccessRulesResponse))    return 1;
        return ObjectComparator.compare(accessRules, ((GetApplicationAccessRulesResponse) v).accessRules);
    }
}
