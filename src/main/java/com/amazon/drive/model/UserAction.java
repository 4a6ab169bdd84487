package com.amazon.drive.model;

import com.amazon.clouddrive.model.NodeAction;
import com.amazon.drive.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * What a user can do to a node, with the menu items that do it. A node action the service
 * disallows takes away the user actions it maps to, and their menu items are hidden.
 */
public enum UserAction {
    ADD_FILES(R.id.upload_menu_option, R.id.create_folder, R.id.create_text_file),
    DOWNLOAD(R.id.download, R.id.system_download),
    MOVE(R.id.move, R.id.move_folder),
    RENAME(R.id.rename, R.id.rename_folder),
    DELETE(R.id.delete);

    public final Collection<Integer> menuIds;

    UserAction(final Integer... menuIds) {
        this.menuIds = Collections.unmodifiableList(Arrays.asList(menuIds));
    }

    /**
     * The user actions that need {@code nodeAction}; empty for a node action no menu item needs.
     */
    public static Set<UserAction> from(final NodeAction nodeAction) {
        switch (nodeAction) {
            case MOVE:
                return EnumSet.of(MOVE);
            case UPDATE_METADATA:
                return EnumSet.of(RENAME);
            case TRASH_RESTORE:
                return EnumSet.of(DELETE);
            default:
                return EnumSet.noneOf(UserAction.class);
        }
    }
}
