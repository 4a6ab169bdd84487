package com.amazon.drive.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.drive.R;

/**
 * An enum with the possible sort order for lists of folders.
 */
public enum FoldersSortOrder {

    // an identifier for the Ascending by name sort order
    NAME_ASC("name_asc", R.string.folders_list_menu_sort_by_name, "name COLLATE NOCASE ASC"),

    // an identifier for the Descending by last modified date sort order
    MODIFIED_DATE_DESC("modified_date_desc", R.string.folders_list_menu_sort_by_date, "modified_date DESC");

    /**
     * Key under which the chosen order's sharedPrefVal is stored in the default shared
     * preferences.
     */
    static final String PREFERENCE_KEY = "folders_sort_order";

    /**
     * Used when the preference has never been written.
     */
    private static final FoldersSortOrder DEFAULT_SORT_ORDER = NAME_ASC;

    /**
     * String key in the shared preferences which will be associated to this value.
     */
    String sharedPrefVal;

    /**
     * Sqlite clause of this order by.
     */
    String sqlOrderClause;

    /**
     * The menu item text when a menu shows this sort order.
     */
    int menuItemTextId;

    /**
     * sharedPrefVal is the persisted form, so renaming it leaves values stored earlier unmatched.
     */
    FoldersSortOrder(String sharedPrefVal, int menuItemTextId, String sqlOrderClause) {
        this.sharedPrefVal = sharedPrefVal;
        this.menuItemTextId = menuItemTextId;
        this.sqlOrderClause = sqlOrderClause;
    }

    /**
     * @param str the value stored in shared prefs
     * @return {@link FoldersSortOrder} from its string representation (which is what we store in shared prefs)
     */
    private static FoldersSortOrder getSortOrderForSharedPrefValue(String str) {
        // Matching is exact and case-sensitive. A string equal to neither value gives null.
        if (NAME_ASC.sharedPrefVal.equals(str))
            return NAME_ASC;
        else if (MODIFIED_DATE_DESC.sharedPrefVal.equals(str))
            return MODIFIED_DATE_DESC;
        else
            return null;
    }

    /**
     * Get the sort order from the user's shared preferences or default to {@link FoldersSortOrder#DEFAULT_SORT_ORDER}.
     *
     * @param sharedPrefsContext the context to grab the shared preferences from
     * @return the {@link FoldersSortOrder} for the given context
     */
    public static FoldersSortOrder getSortOrderFromPrefsOrDefault(final Context sharedPrefsContext) {
        // check if there's an explicit sort order in the shared preferences
        final SharedPreferences sortPrefs = PreferenceManager.getDefaultSharedPreferences(sharedPrefsContext);
        // The default applies only when the key is absent, not when it holds some other string.
        final String sortOrderStr = sortPrefs.getString(FoldersSortOrder.PREFERENCE_KEY, DEFAULT_SORT_ORDER.sharedPrefVal);
        return FoldersSortOrder.getSortOrderForSharedPrefValue(sortOrderStr);
    }

    /**
     * Toggle the current sort preference.
     *
     * @param sharedPrefsContext the context to grab the shared preferences from
     * @return the newly shared value
     */
    static FoldersSortOrder toggleSortOrder(final Context sharedPrefsContext) {
        // With only two orders, a toggle always flips to the other one.
        FoldersSortOrder sortOrder = getSortOrderFromPrefsOrDefault(sharedPrefsContext).equals(FoldersSortOrder.NAME_ASC)
                ? FoldersSortOrder.MODIFIED_DATE_DESC
                : FoldersSortOrder.NAME_ASC;

        final SharedPreferences sortPrefs = PreferenceManager.getDefaultSharedPreferences(sharedPrefsContext);
        // apply() writes asynchronously, and the new order is returned without waiting for the
        // write.
        sortPrefs.edit().putString(FoldersSortOrder.PREFERENCE_KEY, sortOrder.sharedPrefVal).apply();
        return sortOrder;
    }
}
