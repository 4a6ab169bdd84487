/*
 * Lists recent searches from RecentSearchProvider and lets the user pick one or clear the history.
 * When the view is created, a CursorLoader is started that queries the suggestions URI for
 * SUGGEST_COLUMN_TEXT_1. Its cursor is swapped into a CursorAdapter that shows at most five rows.
 * The clear-history button is visible only when the query returned rows. Tapping a row passes its
 * text to the host activity, but only if that activity implements SuggestionSelectedListener.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.provider.RecentSearchProvider;
import com.amazon.drive.util.ContentProviderUtil;

@SuppressWarnings("rawtypes")
public class RecentSearchSuggestionsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The listener interface for receiving suggestion clicked callbacks
     */
    public interface SuggestionSelectedListener {
        /**
         * Callback when the user selects a suggestion
         *
         * @param suggestion the selected suggestion
         */
        void onSuggestionSelected(String suggestion);
    }

    /**
     * Null when the host activity does not implement the interface, and again after onDetach, so
     * every use is null-checked.
     */
    private SuggestionSelectedListener mListener;
    private SuggestionsAdapter mAdapter;
    private ListView mSuggestionsList;
    private View mClearHistoryButton;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SuggestionSelectedListener) {
            mListener = (SuggestionSelectedListener) activity;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View root = inflater.inflate(R.layout.fragment_recent_searches, container, false);
        mSuggestionsList = (ListView) root.findViewById(R.id.suggestions_list);
        mSuggestionsList.setOnItemClickListener(this);
        mAdapter = new SuggestionsAdapter(getActivity());
        mSuggestionsList.setAdapter(mAdapter);
        mClearHistoryButton = root.findViewById(R.id.clear_search_history_button);
        mClearHistoryButton.setOnClickListener(this);

        // Each time the view is created, the load starts under a fresh id from
        // ContentProviderUtil, with this fragment as the callbacks.
        getLoaderManager().restartLoader(ContentProviderUtil.getUniqueLoaderId(), null, this);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(final View view) {
        // Only the clear-history button has this fragment as its click listener, so any click here
        // wipes the history.
        RecentSearchProvider.clearHistory();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Projects only the suggestion text column, passes no selection or sort order, and
        // supplies one selection argument.
        return new CursorLoader(getActivity(), RecentSearchProvider.SUGGESTIONS_URI,
                new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1 }, null, new String[] { "" },
                null);
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        final Cursor cursor = (Cursor) data;
        // swapCursor leaves the old cursor open; the loader owns its cursors and closes them.
        mAdapter.swapCursor(cursor);
        // Checks the full cursor count rather than the adapter's capped count. For example, with 8
        // rows the button is shown while 5 rows are listed; with 0 rows the button is removed from
        // the layout.
        if (cursor.getCount() > 0) {
            mClearHistoryButton.setVisibility(View.VISIBLE);
        } else {
            mClearHistoryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        if (mListener != null) {
            // Takes the text from the tapped row's view holder rather than from the cursor at that
            // position.
            mListener.onSuggestionSelected(SuggestionsAdapter.getSuggestion(view));
        }
    }

    // Private adapter for holding the list of suggestions
    private final static class SuggestionsAdapter extends CursorAdapter {
        /**
         * Caches the row's TextView so bindView avoids a findViewById lookup on every bind.
         */
        private static final class ViewHolder {
            TextView mTextView;
        }

        public SuggestionsAdapter(final Context context) {
            // Starts with no cursor and flags 0, so there is no auto-requery; data arrives later
            // through swapCursor in onLoadFinished.
            super(context, null, 0);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            final View view = LayoutInflater.from(context).inflate(R.layout.suggestion_row, parent,
                    false);
            final ViewHolder holder = new ViewHolder();
            holder.mTextView = (TextView) view.findViewById(R.id.suggestion_text_view);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            // Looks up the column index on every bind; the projection holds only this one column.
            holder.mTextView.setText(cursor.getString(cursor
                    .getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }

        /**
         * Works only on views made by newView, whose tag holds a ViewHolder.
         */
        public static String getSuggestion(final View view) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            return holder.mTextView.getText().toString();
        }

        @Override
        public int getCount() {
            // Caps the list at five rows. For example, 3 rows give 3 and 12 rows give 5; with no
            // cursor, super.getCount() is 0.
            return Math.min(super.getCount(), 5);
        }
    }
}
