package com.amazon.clouddrive.model;

/**
 * The node actions an access rule may allow, named in JSON by their constant names.
 */
public enum NodeAction {
    TRASH_RESTORE,
    UPDATE_METADATA,
    MOVE
}
