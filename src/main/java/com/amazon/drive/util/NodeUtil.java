/*
 * Treats a null or empty node id as the root node.
 */
package com.amazon.drive.util;

import android.text.TextUtils;

public class NodeUtil {
    public static boolean isRoot(final String nodeId) {
        return TextUtils.isEmpty(nodeId);
    }
}
