/*
 * Exposes a swipe row's actions as custom accessibility actions. Each added action gets a
 * generated id, stored at the same index in a parallel list. Node info lists those ids with their
 * labels, and performing an id runs the matching action on the host view.
 */
package amazon.fluid.widget;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers a swipe row's actions as accessibility actions, so they can be chosen without swiping.
 */
public class SwipeAccessibilityDelegate extends View.AccessibilityDelegate {

    private final List<SwipeAction> mActions = new ArrayList<>();
    private final List<Integer> mActionIds = new ArrayList<>();

    /**
     * Each call appends, so adding the same list twice offers every action twice under different
     * ids.
     */
    public void addAccessibilityActions(final List<SwipeAction> actions) {
        if (actions == null) {
            return;
        }
        for (SwipeAction action : actions) {
            mActions.add(action);
            mActionIds.add(generateActionId());
        }
    }

    /**
     * Standard AccessibilityNodeInfo actions are single-bit values, so ids that are zero or a
     * power of two (id & (id-1) == 0) are skipped to avoid clashing with them.
     */
    private static int generateActionId() {
        int id;
        do {
            id = View.generateViewId();
        } while ((id & (id - 1)) == 0);
        return id;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        for (int i = 0; i < mActions.size(); i++) {
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(mActionIds.get(i),
                    mActions.get(i).getLabel()));
        }
    }

    @Override
    public boolean performAccessibilityAction(final View host, final int action, final Bundle args) {
        // Ids not generated here fall through to the default handling.
        final int index = mActionIds.indexOf(action);
        if (index >= 0) {
            mActions.get(index).perform(host);
            return true;
        }
        return super.performAccessibilityAction(host, action, args);
    }
}
