/*
 * Runs a search screen over the locally indexed drive nodes. Each edit of the search box restarts
 * one loader, and its cursor, limited to available files and folders, feeds a recycler list; an
 * empty box shows the recent-suggestions fragment instead. A query counts as submitted only when
 * the keyboard's search action or a chosen suggestion fires it. That submission is held in a
 * one-shot optional, so onLoadFinished saves it to recent searches only if it returned rows.
 * Tapping a result opens a folder or a file preview, and bottom-sheet actions open the share,
 * move, rename, delete, download or go-to-folder flows.
 */
package com.amazon.drive.activity;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.DeleteItemFragment;
import com.amazon.drive.fragment.PublicURLShareDialogFragment;
import com.amazon.drive.fragment.RecentSearchSuggestionsFragment;
import com.amazon.drive.fragment.RenameDialogFragment;
import com.amazon.drive.fragment.ShareDialogFragment;
import com.amazon.drive.fragment.SystemDownloadDialogFragment;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.OverflowMenus;
import com.amazon.drive.provider.RecentSearchProvider;
import com.amazon.drive.task.GoToFolderTask;
import com.amazon.drive.ui.BottomsheetFragment;
import com.amazon.drive.ui.FoldersAdapter;
import com.amazon.drive.ui.FoldersRecyclerAdapter;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.upload.UploadService;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("unchecked")
public class SearchActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, TextWatcher,
    View.OnClickListener, TextView.OnEditorActionListener, RecentSearchSuggestionsFragment.SuggestionSelectedListener,
    BottomsheetFragment.OnClickListener, FoldersRecyclerAdapter.OnItemClickListener {

    private final static String METRIC_SOURCE = SearchActivity.class.getSimpleName();
    private final static String TAG = SearchActivity.class.toString();
    //Toolbar
    private Toolbar mToolbar;
    //Search Bar
    private EditText mSearchEditText;
    private View mClearButton;
    //Search Contents
    private RecyclerView mRecyclerView;
    private FoldersAdapter mResultsAdapter;
    private RecentSearchSuggestionsFragment mSuggestionsFragment;
    /**
     * Hides the soft keyboard as soon as the user drags or flings the results list, so it stops
     * covering them; the transition back to idle is ignored.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                hideKeyboard();
            }
        }
    };

    private MetricsReporter mMetricsReporter;
    /**
     * Set in onCreateLoader and read in onLoadFinished to time a query. Each restart overwrites
     * it, so the timing measures the latest loader.
     */
    private long mSearchQueryStartTime;
    private BusinessMetricReporter mBusinessMetricsReporter;

    /**
     * Present only between an explicit submit and the next finished load or text change. Because
     * onTextChanged clears it, plain typing never saves a recent query.
     */
    private Optional<String> mSubmittedQuery;
    /**
     * Fetched once in onCreate so every restartLoader call replaces the same loader instead of
     * adding a new one per keystroke.
     */
    private int mLoaderId;

    /**
     * Records the elapsed time since the loader was created and the row count, then re-shows the
     * list that setQuery hid. The query is saved only if it was explicitly submitted and matched
     * something: submitting "tax" with 3 rows saves it, while 0 rows does not. The optional is
     * reset in both cases.
     */
    @Override
    public void onLoadFinished(final Loader loader, final Object o) {
        Cursor c = (Cursor) o;

        mMetricsReporter.recordTiming(METRIC_SOURCE, Metric.SEARCH_QUERY_TIME,
                System.currentTimeMillis() - mSearchQueryStartTime, TimeUnit.MILLISECONDS);
        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.SEARCH_RESULT_COUNT, c.getCount());

        mRecyclerView.setVisibility(View.VISIBLE);

        if (mSubmittedQuery.mHasValue && c.getCount() > 0) {
            saveRecentQuery(mSubmittedQuery.get());
        }
        // The event tag is the current length of the text box as a string, for example "3" for
        // "tax". It is read from the box at this moment, not from the loader's arguments.
        mBusinessMetricsReporter.recordCounterWithEventTag(METRIC_SOURCE, BusinessMetric.TextSearch, c.getCount(), Integer.toString(getQuery()
            .length()));
        //Mark as fire-once
        mSubmittedQuery = Optional.absent();
        // Hands the new cursor to the adapter after the metrics are recorded, so the list reflects
        // the latest finished load.
        mResultsAdapter.swapCursor(c);
    }

    public static Intent newIntent(final Context context) {
        return new Intent(context, SearchActivity.class);
    }

    /**
     * No loader starts here; the first query runs on the first text change. The suggestions
     * fragment is looked up from the layout, and onTextChanged shows or hides it, so it has to be
     * present before any text arrives.
     */
    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_search);

        mToolbar = (Toolbar) findViewById(R.id.search_toolbar);
        mToolbar.setNavigationContentDescription(R.string.navigation_button_content_desc);
        setSupportActionBar(mToolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewCompat.setElevation(mToolbar, getResources().getDimension(R.dimen.toolbar_elevation));

        final View emptyView = findViewById(android.R.id.empty);

        // Maps each result item type to its overflow menu resource: files get the file menu and
        // folders the folder menu.
        final OverflowMenus overflowMenus =
            new OverflowMenus.Builder().withMenu(FoldersAdapter.ItemType.FILE, R.menu.menu_search_file_list_item)
                .withMenu(FoldersAdapter.ItemType.FOLDER, R.menu.menu_search_folder_list_item).build();

        mResultsAdapter = new FoldersAdapter(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The recycler adapter wraps the cursor-backed results adapter and shows emptyView when
        // there are no rows. This activity is passed as the item-click listener, which routes taps
        // to onItemClick.
        mRecyclerView.setAdapter(new FoldersRecyclerAdapter(mResultsAdapter, mRecyclerView, emptyView, this, overflowMenus, null,
            ApplicationScope.getNodeActionLookup(), getFragmentManager()));

        mSubmittedQuery = Optional.absent();
        mSearchEditText = (EditText) findViewById(R.id.search_input);
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);

        mClearButton = findViewById(R.id.clear_button);
        mClearButton.setOnClickListener(this);

        // Asks for the soft keyboard to appear when the screen opens, so the user can type right
        // away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.SEARCH_LAUNCHED, 1);
        mBusinessMetricsReporter = ApplicationScope.getBusinessMetricReporter();

        mLoaderId = ContentProviderUtil.getUniqueLoaderId();

        mSuggestionsFragment =
            (RecentSearchSuggestionsFragment) getFragmentManager().findFragmentById(R.id.suggestions_fragment);
    }

    /**
     * Packs the text under "query_text", which onCreateLoader reads back. The list is hidden until
     * onLoadFinished shows it again. Restarting under the same id drops the previous loader, so
     * only the newest query's cursor is delivered.
     */
    private void setQuery(final String query) {
        Bundle args = new Bundle();
        args.putString("query_text", query);
        mRecyclerView.setVisibility(View.INVISIBLE);
        getLoaderManager().restartLoader(mLoaderId, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        String query = args.getString("query_text");

        // Stamped on every loader creation, that is on every restart, giving the starting point
        // for the query-time metric.
        mSearchQueryStartTime = System.currentTimeMillis();
        // Only available files and folders
        return ContentProviderUtil.getSearchCursorLoader(this, query, ContentProviderUtil.NODE_PROJECTION,
                "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind IN ('FILE', 'FOLDER')",
                null);
    }

    /**
     * Swaps in null so the adapter stops using the cursor the loader is about to release.
     */
    @Override
    public void onLoaderReset(final Loader loader) {
        mResultsAdapter.swapCursor(null);
    }

    private String getQuery() {
        return mSearchEditText.getText().toString();
    }

    /**
     * The optional must be set before setQuery, so the load that setQuery starts sees this query
     * as submitted when it finishes.
     */
    private void onQuerySubmit(final String query) {
        mSubmittedQuery = Optional.fromNullable(query);
        hideKeyboard();
        setQuery(query);
    }

    private void saveRecentQuery(final String query) {
        RecentSearchProvider.saveQuery(query);
        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.SEARCH_QUERY_SAVED, 1);
    }

    /**
     * Saves the box's text as a recent query on every result tap, whether or not it was submitted.
     * A folder opens MainActivity at that node; a file opens a preview carrying the query, node id
     * and extension. Any other item type does nothing.
     */
    @Override
    public final void onItemClick(final int position) {
        saveRecentQuery(mSearchEditText.getText().toString());

        switch (mResultsAdapter.getItemType(position)) {
            case FOLDER: {
                startActivity(MainActivity.newIntent(this, mResultsAdapter.getNodeId(position),
                    mResultsAdapter.getNodeName(position)));
                break;
            }
            case FILE: {
                startActivity(PreviewActivity.newSearchIntent(this, getQuery(), mResultsAdapter.getNodeId(position),
                    mResultsAdapter.getNodeExt(position)));
                break;
            }
            default:
                // Do nothing
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the soft keyboard using the window token of the view that currently has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    /**
     * Every change restarts the loader, including a change to the empty string, and clears any
     * pending submission. An empty box hides the clear button, shows the suggestions, and
     * refocuses the box with the keyboard; non-empty text shows the clear button and hides the
     * suggestions.
     */
    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        final String query = charSequence.toString();

        mSubmittedQuery = Optional.absent();
        setQuery(query);
        if (query.length() == 0) {
            mClearButton.setVisibility(View.INVISIBLE);
            getFragmentManager().beginTransaction().show(mSuggestionsFragment).commit();
            mSearchEditText.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(getCurrentFocus(), 0);
        } else {
            mClearButton.setVisibility(View.VISIBLE);
            getFragmentManager().beginTransaction().hide(mSuggestionsFragment).commit();
        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {
    }

    /**
     * Returns true only for the IME search action, so any other editor action keeps its default
     * handling.
     */
    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        boolean handled = false;

        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            onQuerySubmit(getQuery());
            handled = true;
        }

        return handled;
    }

    /**
     * Only the clear button registers this listener. Setting empty text goes through
     * onTextChanged, which brings the suggestions back.
     */
    @Override
    public void onClick(final View view) {
        mSearchEditText.setText("");
    }

    /**
     * The order matters. setText fires onTextChanged, which clears the submission; onQuerySubmit
     * then marks it again. The selection moves the cursor to the end of the inserted text.
     */
    @Override
    public final void onSuggestionSelected(final String query) {
        mSearchEditText.setText(query);
        onQuerySubmit(query);
        mSearchEditText.setSelection(query.length());
    }

    /**
     * Every action except go-to-folder first checks the network; when the no-network dialog is
     * shown, it returns false. A null node id is logged and reported as handled without doing
     * anything. Unknown action ids fall through and return false.
     */
    @Override
    public final boolean onBottomSheetItemClick(final int id, final String itemId, final String name,
        final int resourceId, final String path, final UploadService uploadService) {
        if (id != R.id.go_to_folder && NoNetworkDialogFragment.createAndShowIfNoNetwork(this)) {
            return false;
        }
        final FragmentManager fm = this.getFragmentManager();
        // If itemId is null then we will do nothing
        if (itemId == null) {
            Log.e(TAG, "onBottomSheetItemClick: node id is null. Performing no action");
            return true;
        }

        switch (id) {
            case R.id.share: {
                final ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(itemId);
                shareDialog.show(fm, null);
                return true;
            }
            case R.id.share_folder: {
                final PublicURLShareDialogFragment publicShareDialog = PublicURLShareDialogFragment.newInstance(itemId);
                publicShareDialog.show(fm, null);
                return true;
            }
            case R.id.move_folder:
            case R.id.move: {
                // Move and move-folder share one handler, which opens the move dialog activity for
                // a result with request code 1000.
                startActivityForResult(MoveDialogActivity.newIntent(this, itemId), 1000);
                return true;
            }
            case R.id.rename_folder:
            case R.id.rename: {
                final RenameDialogFragment renameDialogFragment = RenameDialogFragment.newInstance(itemId, name);
                renameDialogFragment.show(fm, null);
                return true;
            }
            case R.id.delete: {
                final DeleteItemFragment deleteItem = DeleteItemFragment.newInstance(itemId, "SearchView");
                deleteItem.show(fm, null);
                return true;
            }
            case R.id.download: {
                final SystemDownloadDialogFragment fragment =
                    SystemDownloadDialogFragment.newInstance(new String[]{itemId});
                fragment.show(fm, null);
                return true;
            }
            case R.id.go_to_folder: {
                final GoToFolderTask goToFolderTask = new GoToFolderTask(this, fm,
                        MetricsReporter.getInstance(ApplicationScope.mContext), TAG, itemId);
                // Runs on the shared thread pool rather than AsyncTask's default serial executor,
                // so it is not queued behind other tasks.
                goToFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            }
            default:
                break;
        }
        return false;
    }
}
