package com.amazon.drive.model;

import com.amazon.drive.R;
import com.amazon.drive.ui.FoldersAdapter;

import java.util.EnumMap;
import java.util.Map;

/**
 * The overflow menu resource of each row type of a list. A type with no menu, and every row while
 * the list is multi-selecting, gets the empty {@code menu_no_overflow}.
 */
public class OverflowMenus {

    private final Map<FoldersAdapter.ItemType, Integer> mMenus;

    OverflowMenus(final Map<FoldersAdapter.ItemType, Integer> menus) {
        mMenus = menus;
    }

    public final int getMenu(final FoldersAdapter.ItemType itemType, final boolean isMultiselect) {
        final Integer menu = mMenus.get(itemType);
        return isMultiselect || menu == null ? R.menu.menu_no_overflow : menu;
    }

    public static class Builder {
        private final Map<FoldersAdapter.ItemType, Integer> mMenus = new EnumMap<>(FoldersAdapter.ItemType.class);

        public final Builder withMenu(final FoldersAdapter.ItemType itemType, final int menu) {
            mMenus.put(itemType, menu);
            return this;
        }

        public final OverflowMenus build() {
            return new OverflowMenus(new EnumMap<>(mMenus));
        }
    }
}
