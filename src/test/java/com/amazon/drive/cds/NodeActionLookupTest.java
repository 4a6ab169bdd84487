package com.amazon.drive.cds;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.clouddrive.model.NodeAction;
import com.amazon.drive.R;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.util.AndroidLogWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The access-rule lookup that hides menu items: node actions a rule or policy disallows, as user actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NodeActionLookupTest {

    @Test
    public void disallowedNodeActionsBecomeTheUserActionsTheyAllow() {
        final NodeActionLookup lookup = new NodeActionLookup(new AndroidLogWrapper());
        // No rules fetched yet: everything is allowed, unless the protected folder policy applies.
        assertTrue(lookup.disallowedUserActionsForNode("r", false).isEmpty());
        assertEquals(EnumSet.of(UserAction.MOVE, UserAction.RENAME, UserAction.DELETE),
                lookup.disallowedUserActionsForNode("r", true));

        lookup.cachedAccessRuleMap = Collections.<String, Set<NodeAction>>singletonMap("r", EnumSet.of(NodeAction.MOVE));
        final Set<UserAction> disallowed = lookup.disallowedUserActionsForNode("r", false);
        assertEquals(EnumSet.of(UserAction.RENAME, UserAction.DELETE), disallowed);
        final Set<Integer> hiddenMenuIds = new HashSet<>();
        for (final UserAction userAction : disallowed) {
            hiddenMenuIds.addAll(userAction.menuIds);
        }
        assertEquals(new HashSet<>(Arrays.asList(R.id.rename, R.id.rename_folder, R.id.delete)), hiddenMenuIds);
        // A rule the service did not send allows everything.
        assertTrue(lookup.disallowedUserActionsForNode("other", false).isEmpty());
    }
}
