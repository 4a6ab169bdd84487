package com.amazon.clouddrive.exceptions;

/**
 * A node conflicts with an existing one (status 409), such as a name taken in the parent folder.
 */
public class ConflictError extends NoRetryException {
    private final String mNodeId;

    public ConflictError(final String message, final String nodeId) {
        super(message);
        mNodeId = nodeId;
    }

    /**
     * @return the id of the existing node, or null when the service did not name it
     */
    public String getNodeId() {
        return mNodeId;
    }
}
