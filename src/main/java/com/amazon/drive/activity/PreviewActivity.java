package com.amazon.drive.activity;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.DeleteItemFragment;
import com.amazon.drive.fragment.HideableActionBarHolder;
import com.amazon.drive.fragment.OpenWithFragment;
import com.amazon.drive.fragment.RenameDialogFragment;
import com.amazon.drive.fragment.ShareDialogFragment;
import com.amazon.drive.fragment.SortOrder;
import com.amazon.drive.fragment.SystemDownloadDialogFragment;
import com.amazon.drive.fragment.preview.EditTextFragment;
import com.amazon.drive.fragment.preview.PagerMoveListener;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.model.NodeProperties;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.FileIconMapper;
import com.amazon.drive.ui.LockingPagerHolder;
import com.amazon.drive.ui.LockingViewPager;
import com.amazon.drive.ui.PreviewPagerAdapter;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PreviewActivity extends AppCompatActivity
    implements LoaderManager.LoaderCallbacks,
        ViewPager.OnPageChangeListener,
        DeleteItemFragment.DeleteItemListener,
        HideableActionBarHolder,
        RenameDialogFragment.RenameNodeListener,
        LockingPagerHolder {

  /** Handle back press to fragments. */
  public interface FragmentBackPressHandler {
    boolean onBackPressed();
  }

  private static final String TAG = PreviewActivity.class.toString();
  private static final String METRICS_SOURCE_NAME = PreviewActivity.class.getSimpleName();

  /** Files with these extensions will be collated and swiped between in a PreviewActivity. */
  private static final Set<String> COLLECTION_EXTENSIONS_SET = new HashSet<>();

  private static final String[] COLLECTION_EXTENSIONS;

  static {
    // Collect the extensions in a set, then copy them into an array usable as selection args.
    addToSet(COLLECTION_EXTENSIONS_SET, FileIconMapper.PHOTO_EXTENSIONS);
    addToSet(COLLECTION_EXTENSIONS_SET, FileIconMapper.VIDEO_EXTENSIONS);
    addToSet(COLLECTION_EXTENSIONS_SET, FileIconMapper.AUDIO_EXTENSIONS);

    COLLECTION_EXTENSIONS = COLLECTION_EXTENSIONS_SET.toArray(new String[COLLECTION_EXTENSIONS_SET.size()]);
  }

  /** Loader id for the collection of files the previewed file is swiped between. */
  private int mCollectionLoaderId;
  /** Loader id for the currently visible item. */
  private int mFocusedItemLoaderId;

  /** The current item that has been getting the center stage. */
  private String mChildNodeId;

  public PreviewPagerAdapter mPagerAdapter;
  public LockingViewPager mViewPager;

  private Toolbar mToolbar;
  private boolean mHasFirstCollectionLoadFinished;
  private MetricsReporter mMetricsReporter;

  private boolean mIsLoadingPaused;

  public static Intent newFoldersIntent(
      final Context packageContext,
      final String parentNodeId,
      final String childNodeId,
      final String extension) {

    return newBasePreviewIntent(packageContext, childNodeId, extension)
        .putExtra("parent_id", parentNodeId);
  }

  public static Intent newSearchIntent(
      final Context packageContext,
      final String searchQueryText,
      final String childNodeId,
      final String extension) {

    return newBasePreviewIntent(packageContext, childNodeId, extension)
        .putExtra("search_query_text", searchQueryText);
  }

  public static Intent newRecentsIntent(
      final Context packageContext, final String childNodeId, final String extension) {

    return newBasePreviewIntent(packageContext, childNodeId, extension)
        .putExtra("launched_from_recents_key", true);
  }

  private static Intent newBasePreviewIntent(
      final Context packageContext, final String childNodeId, final String extension) {
    return new Intent(packageContext, PreviewActivity.class)
        .putExtra("child_id", childNodeId)
        .putExtra("extension", extension);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mChildNodeId = getIntent().getStringExtra("child_id");

    setContentView(R.layout.activity_preview);

    mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);

    final Toolbar toolbar = (Toolbar) findViewById(R.id.duke_nukem_toolbar);
    setSupportActionBar(toolbar);
    getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setTitle("");
    toolbar.setNavigationContentDescription(getString(R.string.navigation_button_content_desc));

    ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.toolbar_elevation));

    mToolbar = toolbar;
    mPagerAdapter = new PreviewPagerAdapter(getFragmentManager());
    mViewPager = (LockingViewPager) findViewById(R.id.preview_pager);
    mViewPager.setAdapter(mPagerAdapter);
    // When scrolling, don't load more than one next screen.
    mViewPager.setOffscreenPageLimit(1);
    mViewPager.setOnPageChangeListener(this);
    mViewPager.setPageMargin(
        (int) this.getResources().getDimension(R.dimen.pager_margin_size));

    // The focused item loader always starts, so something can show before the larger collection
    // query returns.
    mFocusedItemLoaderId = ContentProviderUtil.getUniqueLoaderId();
    getLoaderManager().initLoader(mFocusedItemLoaderId, null, this);

    if (needsMediaCollectionLoader()) {
      mCollectionLoaderId = ContentProviderUtil.getUniqueLoaderId();
      getLoaderManager().initLoader(mCollectionLoaderId, null, this);
    } else {
      // -1 marks that no collection loader was started. The file's extension is not one of the
      // photo, video or audio types, so the pager holds only the focused item.
      mCollectionLoaderId = -1;
    }
  }

  private static void addToSet(final Set<String> set, final String[] items) {
    for (final String item : items) {
      set.add(item);
    }
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so a hidden action bar stays hidden after the activity is recreated.
    outState.putBoolean("action_bar_showing", getDelegate().getSupportActionBar().isShowing());
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Defaults to showing, so a missing key leaves the bar as the layout created it.
    final boolean isActionBarShowing = savedInstanceState.getBoolean("action_bar_showing", true);
    if (!isActionBarShowing) {
      getDelegate().getSupportActionBar().hide();
    }
  }

  @Override
  public void onBackPressed() {
    // The fragment in the preview container gets the first chance at the back press. The activity
    // only handles it when that fragment declines or is not a FragmentBackPressHandler.
    // The pager adds each page with the pager's own id, so the current page is asked for here.
    final Fragment currentFragment = mViewPager.getCurrentItem() < mPagerAdapter.getCount()
        ? mPagerAdapter.getFragment(mViewPager.getCurrentItem()) : null;
    boolean fragmentHandledBackPress = false;
    if (currentFragment instanceof FragmentBackPressHandler) {
      final FragmentBackPressHandler backPressHandler =
          (FragmentBackPressHandler) currentFragment;
      fragmentHandledBackPress = backPressHandler.onBackPressed();
    }

    if (!fragmentHandledBackPress) {
      super.onBackPressed();
    }
  }

  /** Sets the toolbar's title to the title of the page at the given position. */
  private void updateTitle(final int currentItem) {
    mToolbar.setTitle(mPagerAdapter.getPageTitle(currentItem));
  }

  private boolean needsMediaCollectionLoader() {
    final String extension = getIntent().getStringExtra("extension");

    // Null-safe. Intents built without an extension never get a collection loader.
    return extension != null && COLLECTION_EXTENSIONS_SET.contains(extension.toLowerCase());
  }

  /**
   * There are 2 loaders:
   *
   * <p>Focused: Whatever the user is seeing in the center of the screen. Uses the focused item
   * loader ID.
   *
   * <p>Collection: All available photo, video and audio files of the search, the recents or the
   * parent folder of the focused item. Uses the collection loader ID.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
    final Loader<Cursor> loader;
    if (id == mCollectionLoaderId) {
      final String sortOrder =
          SortOrder.getSortOrderFromPrefsOrDefault().sqlOrderClause;
      // The number of placeholders must equal COLLECTION_EXTENSIONS.length, because exactly those
      // values are bound as the selection arguments. Any extra argument must come after them.
      final String inStringWithExtensions =
          "lower(content_extension) "
              + ContentProviderUtil.getInString(COLLECTION_EXTENSIONS.length);

      // Search and recents have their own loaders. Otherwise, treat this as a regular folder
      // browse.
      if (isSearchPreview()) {
        loader =
            ContentProviderUtil.getSearchCursorLoader(
                this,
                getSearchQueryText(),
                PreviewPagerAdapter.NODE_PROJECTION,
                "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE')"
                    + " AND "
                    + "kind =  'FILE'"
                    + " AND "
                    + inStringWithExtensions,
                COLLECTION_EXTENSIONS);
      } else if (getIntent().getBooleanExtra("launched_from_recents_key", false)) {
        loader =
            ContentProviderUtil.createRecentsCursorLoader(
                this,
                PreviewPagerAdapter.NODE_PROJECTION,
                "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE')"
                    + " AND "
                    + "kind =  'FILE'"
                    + " AND "
                    + inStringWithExtensions,
                COLLECTION_EXTENSIONS);
      } else {
        // If there is no parent, use the children of the root node.
        String parentIdNodeIdSubQuery;
        // In the root case the subquery has no placeholder, so the extensions alone are the
        // arguments.
        String[] selectionArgs = COLLECTION_EXTENSIONS;
        String parentId = getIntent().getStringExtra("parent_id");
        if (parentId == null) {
          parentIdNodeIdSubQuery =
              "node_id in (SELECT node_id FROM cloud_node_children WHERE parent_node_id = "
                  + " (SELECT node_id FROM cloud_nodes WHERE is_root = 1))";
        } else {
          parentIdNodeIdSubQuery =
              "node_id in (SELECT node_id FROM cloud_node_children WHERE parent_node_id = ?)";
          // The parent id is bound as the last selection argument, after the extensions.
          selectionArgs = Arrays.copyOf(COLLECTION_EXTENSIONS, COLLECTION_EXTENSIONS.length + 1);
          selectionArgs[COLLECTION_EXTENSIONS.length] = parentId;
        }

        final String selection =
            "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE')"
                + " AND "
                + "kind =  'FILE'"
                + " AND "
                + inStringWithExtensions
                + " AND "
                + parentIdNodeIdSubQuery;

        loader =
            new CursorLoader(
                this,
                ContentProviderUtil.getNodesUri(
                    ApplicationScope.getIdentityManager().getMAPAccountSharedPref()),
                PreviewPagerAdapter.NODE_PROJECTION,
                selection,
                selectionArgs,
                sortOrder);
      }
    } else {
      // The focused full view loader. Should only have one item in the cursor.
      loader =
          new CursorLoader(
              this,
              ContentProviderUtil.getNodeUri(
                  ApplicationScope.getIdentityManager().getMAPAccountSharedPref(), mChildNodeId),
              PreviewPagerAdapter.NODE_PROJECTION,
              null,
              null,
              null);
    }

    return loader;
  }

  private boolean isSearchPreview() {
    return getSearchQueryText() != null;
  }

  private String getSearchQueryText() {
    return getIntent().getStringExtra("search_query_text");
  }

  /** Returns true if paging is disabled on the view pager. */
  private boolean isPagerLocked() {
    return !mViewPager.isPagingEnabled;
  }

  @Override
  public void onLoadFinished(final Loader loader, final Object data) {
    final Cursor cursor = (Cursor) data;
    // Paused while the rename dialog is open. Once the pager is locked for a rename, later
    // collection results are dropped so they can't move the pager off the renamed item.
    if (mIsLoadingPaused || (isPagerLocked() && loader.getId() == mCollectionLoaderId)) {
      // If the user just renamed, don't update the pager anymore because of timing issues.
      return;
    } else if (isPagerLocked() && loader.getId() == mFocusedItemLoaderId) {
      // The renamed item has been loaded, so the collection loader is no longer needed.
      final Loader cursorLoader = getLoaderManager().getLoader(mCollectionLoaderId);
      if (cursorLoader != null) {
        getLoaderManager().destroyLoader(mCollectionLoaderId);
      }
    }

    // Only the first collection result repositions the pager. Later results fall through to
    // swapCursor and keep the user's current page.
    if (loader.getId() == mCollectionLoaderId && !mHasFirstCollectionLoadFinished) {
      mHasFirstCollectionLoadFinished = true;

      // An empty collection skips positioning and falls through to the generic branch below.
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        // If the child node is not found in the collection, the pager opens at position 0.
        int locatedPosition = 0;
        while (!cursor.isAfterLast()) {
          final String currentNodeId =
              cursor.getString(
                  cursor.getColumnIndex("node_id"));
          if (mChildNodeId.equals(currentNodeId)) {
            locatedPosition = cursor.getPosition();
            break;
          }
          cursor.moveToNext();
        }

        mPagerAdapter.mCursor = cursor;
        mPagerAdapter.mIsPreloading = false;
        mPagerAdapter.mPreloadPosition = locatedPosition;
        // notifyDataSetChanged must run before setCurrentItem, otherwise the pager does not yet
        // know about the located position.
        mPagerAdapter.notifyDataSetChanged();

        mViewPager.setCurrentItem(locatedPosition, false);
        mViewPager.setOffscreenPageLimit(2);

        updateTitle(locatedPosition);

        // The collection now contains the focused item, so the single-item loader is no longer
        // needed. A later onNodeRenamed can therefore create a fresh focused loader with the new
        // id.
        getLoaderManager()
            .destroyLoader(mFocusedItemLoaderId);
        return;
      }
    }

    // The focused item is shown as a preload until the first collection result arrives and
    // replaces the cursor.
    if (loader.getId() == mFocusedItemLoaderId
        && needsMediaCollectionLoader()
        && !mHasFirstCollectionLoadFinished) {
      // Supply one item because the collection loader will overwrite this anyways.
      mPagerAdapter.mCursor = cursor;
      mPagerAdapter.mIsPreloading = true;
      mPagerAdapter.notifyDataSetChanged();
      // Don't actually jump to the item because it is a preload, just set the title.
      updateTitle(0);
    } else {
      // Reached for the focused loader when there is no collection, and for later collection
      // reloads. It is also reached after a rename, when the focused loader is recreated.
      mPagerAdapter.swapCursor(cursor);
      if (isPagerLocked()) {
        // A locked pager holds only the renamed item, which is at position 0.
        mViewPager.setCurrentItem(0, false);
      }
      updateTitle(mViewPager.getCurrentItem());
    }
  }

  @Override
  public void onLoaderReset(final Loader cursorLoader) {
    // Resets of the focused item loader while a collection loader exists, and of the collection
    // loader while the pager is locked, are ignored.
    if ((!needsMediaCollectionLoader() || cursorLoader.getId() != mFocusedItemLoaderId)
        && (!isPagerLocked() || cursorLoader.getId() != mCollectionLoaderId)) {
      mPagerAdapter.swapCursor(null);
    }
  }

  @Override
  public final void onPageScrolled(
      final int position, final float positionOffset, final int positionOffsetPixels) {
    /* Do nothing. */
  }

  @Override
  public final void onPageSelected(final int position) {
    // The page is taken from the pager's current item rather than the position argument. The node
    // id comes from that same page, so both describe the same item.
    recordPreviewMetric(
        mPagerAdapter.getFragment(mViewPager.getCurrentItem()),
        BusinessMetric.FilePreviewed,
        getCurrentNodeId().orElse(null));
    updateTitle(position);
  }

  @Override
  public final void onPageScrollStateChanged(final int state) {
    final Fragment currentFragment =
        mPagerAdapter.getFragment(mViewPager.getCurrentItem());
    // Only the start of a drag is passed on to the fragment. Idle and settling states are ignored.
    if (currentFragment instanceof PagerMoveListener) {
      final PagerMoveListener pagerListener = (PagerMoveListener) currentFragment;
      switch (state) {
        case ViewPager.SCROLL_STATE_DRAGGING:
          pagerListener.onPageBeganMoving();
          break;
        case ViewPager.SCROLL_STATE_IDLE: // If completely stopped i.e. not scrolling.
        case ViewPager.SCROLL_STATE_SETTLING: // If the user stopped dragging and we are settling.
        default:
          break;
      }
    }
  }

  @Override
  public final void toggleActionBarVisibility() {
    if (getDelegate().getSupportActionBar().isShowing()) {
      hideActionBar();
    } else {
      showActionBar();
    }
  }

  @Override
  public final void hideActionBar() {
    if (getDelegate().getSupportActionBar().isShowing()) {
      // The slide-out animation starts before hide(). On show, the bar is made visible before
      // sliding in, so both animations play on a visible toolbar.
      mToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_top));
      getDelegate().getSupportActionBar().hide();
    }
  }

  @Override
  public final void showActionBar() {
    if (!getDelegate().getSupportActionBar().isShowing()) {
      getDelegate().getSupportActionBar().show();
      mToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_top));
    }
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mMetricsReporter.recordCount(
        METRICS_SOURCE_NAME,
        newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ?
            Metric.PREVIEW_ORIENTATION_LANDSCAPE : Metric.PREVIEW_ORIENTATION_PORTRAIT,
        1L);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_preview, menu);

    final String accessRuleId;
    // Before the first cursor arrives, or with no row at the current page, there is no access
    // rule, and the lookup is asked with null. Moving the shared adapter cursor means code that
    // reads mCursor afterwards must not rely on its earlier position.
    if (mPagerAdapter.mCursor == null || !mPagerAdapter.mCursor.moveToPosition(mViewPager.getCurrentItem())) {
      accessRuleId = null;
    } else {
      accessRuleId =
          mPagerAdapter.mCursor.getString(mPagerAdapter.mCursor.getColumnIndex("access_rule_id"));
    }

    final Set<Integer> disallowedMenuIds = new HashSet<>();
    for (final UserAction disallowed :
            ApplicationScope.getNodeActionLookup().disallowedUserActionsForNode(
            accessRuleId,
            false)) {
      disallowedMenuIds.addAll(disallowed.menuIds);
    }

    // A user action can map to several menu ids. Collecting them in a set removes each id once.
    for (final Integer disallowedMenuId : disallowedMenuIds) {
      menu.removeItem(disallowedMenuId);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        boolean navigateUpViaSuperClass = true;
        Optional<NodeProperties> currentNodeProperties = getCurrentNodeProperties();
        if (currentNodeProperties.mHasValue) {
          final NodeProperties nodeProperties = currentNodeProperties.get();
          if (EditTextFragment.isTextFilePreviewable(
              nodeProperties.extension,
              nodeProperties.size)) {
            // Leave the up navigation of text previews unhandled here.
            navigateUpViaSuperClass = false;
          }
        }
        if (navigateUpViaSuperClass) {
          finish();
          return true;
        } else {
          return false;
        }
      case R.id.share:
        mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.SHARE_INITIATED, 1L);
        final Optional<NodeProperties> currentNodePropertiesForShare = getCurrentNodeProperties();
        if (currentNodePropertiesForShare.mHasValue) {
          ShareDialogFragment.newInstance(currentNodePropertiesForShare.get().nodeId).show(
              getFragmentManager(), null);
        } else {
          showGenericErrorDialog();
        }
        return true;
      case R.id.delete:
        final Optional<String> currentNodeId = getCurrentNodeId();
        if (currentNodeId.mHasValue) {
          DeleteItemFragment.newInstance(currentNodeId.get(), "Preview").show(
              getFragmentManager(), null);
        } else {
          showGenericErrorDialog();
        }
        return true;
      case R.id.rename:
        if (mViewPager.getCurrentItem() >= mPagerAdapter.getCount()) {
          showGenericErrorDialog();
          return true;
        }
        // Pausing only matters when collection results could change the pager behind the dialog.
        // The flag is cleared by onNodeRenamed, onNodeRenameCancelled and onNodeRenameFailed.
        if (needsMediaCollectionLoader()) {
          // Pause loading while the rename dialog is shown. It resumes when the rename succeeds,
          // is cancelled or fails.
          mIsLoadingPaused = true;
        }
        final int currentItem = mViewPager.getCurrentItem();
        final String currentRenamedNodeId = mPagerAdapter.getNodeId(currentItem);
        mPagerAdapter.mCursor.moveToPosition(currentItem);
        RenameDialogFragment.newInstance(
            currentRenamedNodeId,
            mPagerAdapter.mCursor.getString(mPagerAdapter.mCursor.getColumnIndex("name"))
        ).show(getFragmentManager(), null);
        return true;
      case R.id.open_with:
        mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.OPEN_INITIATED, 1L);

        currentNodeProperties = getCurrentNodeProperties();
        if (currentNodeProperties.mHasValue) {
          final NodeProperties nodeProperties = currentNodeProperties.get();
          getFragmentManager()
              .beginTransaction()
              .add(
                  OpenWithFragment.newInstance(
                      nodeProperties.nodeId,
                      nodeProperties.nodeName,
                      nodeProperties.md5,
                      nodeProperties.size,
                      nodeProperties.extension,
                      Intent.ACTION_VIEW),
                  null)
              .commit();
        } else {
          showGenericErrorDialog();
        }
        return true;
      case R.id.system_download:
        mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.DOWNLOAD_INITIATED, 1L);

        currentNodeProperties = getCurrentNodeProperties();
        if (currentNodeProperties.mHasValue) {
          final String downloadNodeId = currentNodeProperties.get().nodeId;
          // The properties may be present while the node id is null. This is logged and no dialog
          // is shown.
          if (downloadNodeId == null) {
            Log.e(TAG, "showSystemDownloadFragment: node id is null");
          } else {
            mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.DOWNLOAD_INITIATED_PREVIEW,
                1L);

            SystemDownloadDialogFragment.newInstance(new String[] {downloadNodeId}).show(
                getFragmentManager(), null);
          }
        } else {
          Log.e(TAG, "showSystemDownloadFragment: node properties is absent");
          showGenericErrorDialog();
        }
        return true;
      case R.id.edit_text:
      case R.id.save_button:
        // Handled by the text preview fragment, which receives the item because false is returned
        // here.
        return false;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /** Shows a generic error dialog. */
  private void showGenericErrorDialog() {
    final ErrorDialogFragment errorDialogFragment =
        ErrorDialogFragment.newGenericErrorInstance();
    errorDialogFragment.show(getFragmentManager(), "");
  }

  /** If the pager hasn't initialized yet, we don't know the node ID yet, so we return absent. */
  private Optional<String> getCurrentNodeId() {
    // Guards against reading a position the adapter doesn't have, for example while the count is
    // still 0 before any cursor has loaded.
    return mViewPager.getCurrentItem() < mPagerAdapter.getCount() ?
        Optional.fromNullable(mPagerAdapter.getNodeId(mViewPager.getCurrentItem())) :
        Optional.<String>absent();
  }

  /** If the pager hasn't initialized yet, we don't know the node properties yet, we return absent. */
  private Optional<NodeProperties> getCurrentNodeProperties() {
    return mViewPager.getCurrentItem() < mPagerAdapter.getCount() ?
        Optional.fromNullable(
          mPagerAdapter.getNodeProperties(mViewPager.getCurrentItem())) :
        Optional.<NodeProperties>absent();
  }

  @Override
  public final void onItemsDeleted(final ArrayList<String> deletedNodeIds) {
    // After deleting the file, there's no point in keeping the preview open.
    finish();
  }

  @Override
  public final void onDeleteActionStart() {
    // Do nothing.
  }

  @Override
  public final void onNodeRenamed(final String nodeId) {
    // With no collection loader, the focused item loader already tracks the node and no extra work
    // is needed.
    if (needsMediaCollectionLoader()) {
      // Lock the pager and load the renamed item through the focused item loader. Once it is in,
      // the collection loader is dropped and the pager shows the renamed item.
      mViewPager.setPagingEnabled(false);
      mIsLoadingPaused = false;
      // The focused loader builds its URI from mChildNodeId, so this must be set before initLoader
      // creates it.
      mChildNodeId = nodeId;
      // initLoader reuses an existing loader with this id. It only issues a new query for the
      // renamed node when the focused loader was destroyed earlier, which happens after a
      // non-empty first collection load.
      getLoaderManager().initLoader(mFocusedItemLoaderId, null, this);
    }
  }

  @Override
  public final void onNodeRenameCancelled() {
    if (needsMediaCollectionLoader()) {
      mIsLoadingPaused = false;
      // Restarted because results that arrived while loading was paused were dropped in
      // onLoadFinished.
      getLoaderManager().restartLoader(mCollectionLoaderId, null, this);
    }
  }

  @Override
  public final void onNodeRenameFailed() {
    if (needsMediaCollectionLoader()) {
      mIsLoadingPaused = false;
      getLoaderManager().restartLoader(mCollectionLoaderId, null, this);
    }
  }

  @Override
  public final void lockPager() {
    mViewPager.setPagingEnabled(false);
  }

  @Override
  public final void unlockPager() {
    mViewPager.setPagingEnabled(true);
  }

  /**
   * Reports the business metric, tagged as a text search when the preview was opened from a
   * search. If the fragment is null, a special counter is reported as well.
   *
   * @param currentFragment The current fragment. It could be image, or video or else.
   * @param previewedMetric The business metric.
   * @param nodeId The current node id. Used for recording business metrics.
   */
  public static void recordPreviewMetric(
      final Fragment currentFragment, final BusinessMetric previewedMetric, String nodeId) {
    // Stays null unless the fragment belongs to a PreviewActivity opened from a search.
    String searchAttribute = null;
    if (currentFragment != null) {
      if (currentFragment.getActivity() instanceof PreviewActivity) {
        if (((PreviewActivity) currentFragment.getActivity()).isSearchPreview()) {
          searchAttribute = "TextSearch";
        }
      }
    } else {
      // A special counter that counts the occurrence of null fragment.
      MetricsReporter.getInstance(ApplicationScope.mContext)
          .recordCount(METRICS_SOURCE_NAME, Metric.PREVIEW_NULL_FRAGMENT, 1L);
    }
    // The event is recorded even when the fragment is null, just without a search attribute.
    ApplicationScope.getBusinessMetricReporter().recordEvent(METRICS_SOURCE_NAME,
        previewedMetric, nodeId, searchAttribute);
  }
}
