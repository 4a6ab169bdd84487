/*
 * Fetches the application access rules from the cloud client and publishes them to the owning
 * NodeActionLookup as an unmodifiable map from rule id to allowed node actions, then notifies its
 * listener. If the fetch fails, the rule list is empty, so the map is set to an empty map rather
 * than left null. disallowedUserActionsForNode then treats every rule id as unknown and allows
 * every action.
 */
package com.amazon.drive.cds;

import android.util.Log;

import com.amazon.clouddrive.AmazonCloudDrive;
import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.model.AccessRule;
import com.amazon.clouddrive.model.GetApplicationAccessRulesRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NodeActionLookup$1 implements Runnable {
    final NodeActionLookup this$0;
    final AmazonCloudDrive val$cdsClient;

    public NodeActionLookup$1(NodeActionLookup nodeActionLookup, AmazonCloudDrive amazonCloudDrive) {
        this.this$0 = nodeActionLookup;
        this.val$cdsClient = amazonCloudDrive;
    }

    @Override
    public final void run() {
        List accessRules;
        try {
            // The service call blocks the thread running this task; the response's rule list is
            // wrapped read-only before iteration.
            accessRules = Collections.unmodifiableList(this.val$cdsClient.getApplicationAccessRules(new GetApplicationAccessRulesRequest()).accessRules);
        } catch (InterruptedException | CloudDriveException e) {
            Log.e(NodeActionLookup.TAG, "fetch: failed to get access rules from CDS", e);
            // On failure the task still publishes a map and notifies the listener, just with no
            // rules.
            accessRules = Collections.emptyList();
        }
        Map hashMap = new HashMap();
        Iterator it = accessRules.iterator();
        while (it.hasNext()) {
            AccessRule accessRule = (AccessRule) it.next();
            // Null entries are skipped; if two rules share an id, the later one in the list wins.
            if (accessRule != null) {
                hashMap.put(accessRule.ruleId, accessRule.allowedNodeActions);
            }
        }
        // The old map is replaced by a single reference assignment, so readers see either the old
        // map or the complete new one.
        this.this$0.cachedAccessRuleMap = Collections.unmodifiableMap(hashMap);
        if (this.this$0.listener != null) {
            // The listener is called on whichever thread ran this task, not necessarily the UI
            // thread.
            this.this$0.listener.onAccessRulesUpdate();
        }
    }
}
