package com.amazon.clouddrive.model;

/**
 * One access rule of the application, JSON {"ruleId": "...", "allowedNodeActions": ["MOVE", ...]}.
 */
public final class AccessRule {

    public java.lang.String ruleId;

    public java.util.Set<NodeAction> allowedNodeActions;
}
