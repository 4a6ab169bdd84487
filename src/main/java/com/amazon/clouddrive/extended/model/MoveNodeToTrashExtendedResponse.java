package com.amazon.clouddrive.extended.model;

/**
 * The node a move-to-trash call put in the trash.
 */
public final class MoveNodeToTrashExtendedResponse extends NodeExtended {
}
