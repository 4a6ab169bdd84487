/*
 * Lists the folder sort orders. Each pairs the string saved under the preference key
 * "folders_sort_order" with the SQL ORDER BY clause it selects. Name orders compare
 * case-insensitively through COLLATE NOCASE. The two static methods read and write that key in the
 * default shared preferences.
 */
package com.amazon.drive.fragment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.drive.application.ApplicationScope;

public enum SortOrder {
	NAME_ASC("name_asc", "name COLLATE NOCASE ASC"),
	NAME_DESC("name_desc", "name COLLATE NOCASE DESC"),
	MODIFIED_DATE_ASC("modified_date_asc", "modified_date ASC"),
	MODIFIED_DATE_DESC("modified_date_desc", "modified_date DESC");

	public String sharedPrefVal;
	public String sqlOrderClause;
	public int menuItemTextId;

	private static final SortOrder DEFAULT_SORT_ORDER = NAME_ASC;

	SortOrder(String sharedPrefVal, String sqlOrderClause) {
		this.sharedPrefVal = sharedPrefVal;
		this.sqlOrderClause = sqlOrderClause;
	}

	public static SortOrder getSortOrderFromPrefsOrDefault() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationScope.mContext);
		// With no stored value the default "name_asc" is read, which resolves to NAME_ASC.
		String sortValue = prefs.getString("folders_sort_order", DEFAULT_SORT_ORDER.sharedPrefVal);

		Log.e("SortOrder", "sortValue = " + sortValue);

		if (NAME_ASC.sharedPrefVal.equals(sortValue)) {
			return NAME_ASC;
		} else if (NAME_DESC.sharedPrefVal.equals(sortValue)) {
			return NAME_DESC;
		}else if (MODIFIED_DATE_DESC.sharedPrefVal.equals(sortValue)) {
			return MODIFIED_DATE_DESC;
		}else if (MODIFIED_DATE_ASC.sharedPrefVal.equals(sortValue)) {
			return MODIFIED_DATE_ASC;
		}
		// A stored value that matches none of the four strings yields null, so callers must handle
		// null.
		return null;
	}

	public static void setSortOrder(SortOrder sortOrder) {
		// apply() writes asynchronously. A null sortOrder throws when its sharedPrefVal is read.
		PreferenceManager.getDefaultSharedPreferences(ApplicationScope.mContext)
				.edit().putString("folders_sort_order", sortOrder.sharedPrefVal)
				.apply();
	}
}
