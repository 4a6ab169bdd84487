package com.amazon.drive.model;

import static org.junit.Assert.assertEquals;

import com.amazon.drive.R;
import com.amazon.drive.ui.FoldersAdapter;

import org.junit.Test;

/** Which overflow menu a list row gets: its type's menu, none while multi-selecting or for a type without one. */
public class OverflowMenusTest {
    @Test
    public void rowsGetTheirTypesMenuExceptWhileMultiselecting() {
        final OverflowMenus menus = new OverflowMenus.Builder()
                .withMenu(FoldersAdapter.ItemType.FILE, R.menu.menu_recents_file_list_item).build();
        assertEquals(R.menu.menu_recents_file_list_item, menus.getMenu(FoldersAdapter.ItemType.FILE, false));
        assertEquals(R.menu.menu_no_overflow, menus.getMenu(FoldersAdapter.ItemType.FILE, true));
        assertEquals(R.menu.menu_no_overflow, menus.getMenu(FoldersAdapter.ItemType.FOLDER, false));
    }
}
