/*
 * Stores recent search queries for the search view's suggestions through the platform's recent
 * suggestions provider. Static helpers add a query or wipe the history, then notify observers of
 * the suggestions URI.
 */
package com.amazon.drive.provider;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.amazon.drive.application.ApplicationScope;

/**
 * Manages persistence of recent searches and suggestions for the searchable search view.
 */
public class RecentSearchProvider extends SearchRecentSuggestionsProvider {
    private static final String AUTHORITY = "com.amazon.drive.RecentSearchProvider";
    /**
     * Points at the provider's suggestion query path, the URI that observers watch for changes.
     */
    public static final Uri SUGGESTIONS_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY)
            .build();

    public RecentSearchProvider() {
        // The authority and mode must match those used in getSearchSuggestion so both read and
        // write the same suggestion table; query mode stores one line per entry.
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }

    public static void saveQuery(final String query) {
        // The null second argument means no second display line; notifyChange then lets loaders
        // watching SUGGESTIONS_URI requery.
        getSearchSuggestion().saveRecentQuery(query, null);
        ApplicationScope.mContext.getContentResolver().notifyChange(SUGGESTIONS_URI, null);
    }

    public static void clearHistory() {
        getSearchSuggestion().clearHistory();
        ApplicationScope.mContext.getContentResolver().notifyChange(SUGGESTIONS_URI, null);
    }

    private static SearchRecentSuggestions getSearchSuggestion() {
        // A new helper is built on each call, using the application context held in
        // ApplicationScope.
        return new SearchRecentSuggestions(ApplicationScope.mContext, AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
