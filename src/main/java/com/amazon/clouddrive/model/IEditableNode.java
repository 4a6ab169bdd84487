package com.amazon.clouddrive.model;

/**
 * Marks the types that carry the editable node keys (name, kind, parents, labels, ...): the node
 * requests and the nodes the service returns. The node field readers take any of them.
 */
public interface IEditableNode {
}
