package com.amazon.drive.activity;

import java.util.List;
import java.util.Stack;

/**
 * Two stack structure holding node ids and node names.
 */
final class NodeIdsAndNamesStack {
    /**
     * Entries at the same depth form an id-name pair, so both stacks must hold the same number of
     * entries.
     */
    Stack<String> navigationNodeIdsStack;
    Stack<String> navigationNodeNamesStack;

    /**
     * Construct stacks of empty node ids and node names.
     */
    NodeIdsAndNamesStack() {
        navigationNodeIdsStack = new Stack<String>();
        navigationNodeNamesStack = new Stack<String>();
    }

    /**
     * Construct a two stack structure with node id and node name stored.
     *
     * @param navigationNodeIdsListToCopy List of node ids to be stored in the node id stack
     * @param navigationNodeNamesListToCopy List of node names to be stored in the node name stack
     */
    NodeIdsAndNamesStack(List<String> navigationNodeIdsListToCopy,
            List<String> navigationNodeNamesListToCopy) {
        this();
        // List order is kept, so the last element of each list ends up on top.
        navigationNodeIdsStack.addAll(navigationNodeIdsListToCopy);
        navigationNodeNamesStack.addAll(navigationNodeNamesListToCopy);
    }

    /**
     * Pop out a pair of node id and node name.
     *
     * @return A string array containing {node id, node name}
     */
    public final String[] pop() {
        // Pops both stacks in lockstep. An empty stack throws EmptyStackException.
        String[] idNameArray = {navigationNodeIdsStack.pop(), navigationNodeNamesStack.pop()};
        return idNameArray;
    }

    /**
     * Check if the two stack structure is empty or not.
     *
     * @return Whether both stacks are empty or not
     */
    public final boolean isEmpty() {
        // True only when both stacks are empty.
        return navigationNodeIdsStack.isEmpty() && navigationNodeNamesStack.isEmpty();
    }
}
