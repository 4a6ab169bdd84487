package com.amazon.drive.cds;

import android.util.Log;

import com.amazon.clouddrive.AmazonCloudDrive;
import com.amazon.clouddrive.model.NodeAction;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.util.AndroidLogWrapper;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Caches the {@link NodeAction}s allowed per access rule and maps the disallowed ones to the
 * {@link UserAction}s exposed to the UI.
 */
public class NodeActionLookup {

    static final String TAG = NodeActionLookup.class.getSimpleName();

    /**
     * Actions removed from every node when the protected folder policy applies.
     */
    private static final Set<NodeAction> DISALLOWED_ACTIONS_PROTECTED_FOLDER;

    static {
        DISALLOWED_ACTIONS_PROTECTED_FOLDER = EnumSet.of(
                NodeAction.TRASH_RESTORE,
                NodeAction.UPDATE_METADATA,
                NodeAction.MOVE
        );
    }

    /**
     * Maps rule ID to its allowed actions. Null until the first fetch stores an unmodifiable map.
     */
    Map<String, Set<NodeAction>> cachedAccessRuleMap;
    private final AndroidLogWrapper log;
    public Listener listener;
    public NodeActionLookup(AndroidLogWrapper log) {
        this.log = log;
    }

    /**
     * Gets the set of disallowed user actions of a node for given {@code accessRuleId}
     * @param accessRuleId accessRuleId of the node
     * @param isProtectedFolder whether the protected folder policy is applied on top of the access rule
     *
     * If {@link #cachedAccessRuleMap} is absent or does not contain {@code accessRuleId}, all node
     * actions are treated as allowed by the access rule.
     */
    public final Set<UserAction> disallowedUserActionsForNode(String accessRuleId, boolean isProtectedFolder) {
        final Set<NodeAction> nodeActions;
        if (cachedAccessRuleMap == null) {
            Log.w(TAG, "allowedNodeActionsByRuleId: no access rules found");
            // If we do not have the access rules at this moment. Assume all actions are allowed
            nodeActions = EnumSet.allOf(NodeAction.class);
        } else if (cachedAccessRuleMap.containsKey(accessRuleId)) {
            nodeActions = cachedAccessRuleMap.get(accessRuleId);
        } else {
            // If the access rules from the server does not contain the NodeAction(s) for the given
            // accessRuleId then assume all actions are allowed
            nodeActions = EnumSet.allOf(NodeAction.class);
        }

        // Policy set: all actions, minus the protected folder actions when the flag is set.
        final Set<NodeAction> allowedNodeActionByPolicy = EnumSet.allOf(NodeAction.class);
        if (isProtectedFolder) {
            allowedNodeActionByPolicy.removeAll(DISALLOWED_ACTIONS_PROTECTED_FOLDER);
        }
        final Set<NodeAction> allowedNodeActionSetByPolicy = Collections.unmodifiableSet(allowedNodeActionByPolicy);

        // Allowed actions are the rule's allowed actions intersected with the policy set. A copy
        // is taken so the cached set is never modified.
        final Set<NodeAction> mutableAllowedNodeActionSet = new HashSet<>(nodeActions);
        mutableAllowedNodeActionSet.retainAll(allowedNodeActionSetByPolicy);

        final Set<NodeAction> allowedNodeActionSet = Collections.unmodifiableSet(mutableAllowedNodeActionSet);

        // Disallowed is the complement of allowed. For example, a protected folder whose rule
        // allows everything yields TRASH_RESTORE, UPDATE_METADATA and MOVE.
        EnumSet<NodeAction> disallowedOperations = EnumSet.allOf(NodeAction.class);
        disallowedOperations.removeAll(allowedNodeActionSet);

        final Set<NodeAction> disallowedOperationsForNode = Collections.unmodifiableSet(disallowedOperations);
        final Set<UserAction> nodeUserActions = EnumSet.noneOf(UserAction.class);
        for (final NodeAction nodeAction : disallowedOperationsForNode) {
            final Set<UserAction> userActions = UserAction.from(nodeAction);
            // A node action with no user action mapping adds nothing.
            if (userActions != null) {
                nodeUserActions.addAll(userActions);
            }
        }

        return Collections.unmodifiableSet(nodeUserActions);
    }

    /**
     * Fetches the access rules from the service and replaces {@link #cachedAccessRuleMap} with them;
     * the fetch itself is {@link NodeActionLookup$1}.
     */
    public final class RefreshIsUntaintedCacheForNodes implements Runnable {
        private final Runnable mFetch;

        public RefreshIsUntaintedCacheForNodes(final AmazonCloudDrive cdsClient) {
            mFetch = new NodeActionLookup$1(NodeActionLookup.this, cdsClient);
        }

        @Override
        public void run() {
            mFetch.run();
        }
    }

    /**
     * Called after each fetch replaces the cached rules.
     */
    public interface Listener {
        void onAccessRulesUpdate();
    }
}
