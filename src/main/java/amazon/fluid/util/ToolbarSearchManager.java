package amazon.fluid.util;

import amazon.fluid.R;
import amazon.fluid.widget.SearchViewAutoCompleteTextView;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Provide the needed utilities to implement a filter search on a toolbar.
 */
public class ToolbarSearchManager {
    /**
     * Bundle key used for saving the search mode activation state.
     */
    private static final String INSTANCE_SEARCH_MODE_ACTIVATED = "f_isSearchModeActivated";

    /**
     * Bundle key used for saving/restoring the search view text.
     */
    private static final String INSTANCE_SEARCH_VIEW_QUERY = "f_searchViewQuery";

    /**
     * Delay before leaving search mode after the soft-input is dismissed.
     */
    private static final int KEYBOARD_DISMISS_POST_DELAY = 250;

    /**
     * Toolbar unfolder container.
     */
    private final ViewGroup mSearchContainer;

    /**
     * Search mode background.
     */
    private Drawable mSearchModeBackground;

    /**
     * Search mode activation state.
     */
    private boolean mSearchModeActivated;

    /**
     * Toolbar instance.
     */
    private final Toolbar mToolbar;

    /**
     * Layout transition for search toolbar unfolding
     */
    private final LayoutTransition mLayoutTransition;

    /**
     * Drawable for animating when transitioning from toolbar background to
     * unfolded background.
     */
    private TransitionDrawable mAnimatedToolbarBackground;

    /**
     * Search view instance.
     */
    private final SearchView mSearchView;

    /**
     * Back button for leaving search mode.
     */
    private final View mSearchBackButton;

    /**
     * Visibility of the toolbar children before search mode hid them.
     */
    private final Map<View, Integer> mChildVisibilities = new HashMap<View, Integer>();

    /**
     * Callback for when the soft keyboard is dismissed with the back key; leaves search mode
     * after a short delay.
     */
    private final SearchViewAutoCompleteTextView.OnKeyPreImeListener mSoftInputDismissListener =
            new SearchViewAutoCompleteTextView.OnKeyPreImeListener() {
                @Override
                public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
                    // Only the back key schedules leaving search mode; the delay lets the keyboard
                    // finish hiding first.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mSearchView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopSearchMode();
                            }
                        }, KEYBOARD_DISMISS_POST_DELAY);
                    }
                    // let the OS handle hiding the key board
                    return false;
                }
            };

    /**
     * Transition listener for search toolbar unfolding
     */
    private final LayoutTransition.TransitionListener mTransitionListener =
            new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(final LayoutTransition transition,
                        final ViewGroup container, final View view, final int transitionType) {
                    switch (transitionType) {
                    case LayoutTransition.APPEARING:
                        // Toolbar transition start. Trigger the color transition.
                        if (view == mSearchContainer) {
                            // The colour fade uses the layout transition's own duration, so
                            // background and unfolding finish together.
                            mAnimatedToolbarBackground.startTransition((int) mLayoutTransition
                                    .getDuration(transitionType));
                        }
                        break;

                    case LayoutTransition.DISAPPEARING:
                        if (view == mSearchContainer) {
                            // Toolbar transition start. Trigger the reverse color transition.
                            mAnimatedToolbarBackground.reverseTransition((int) mLayoutTransition
                                    .getDuration(transitionType));
                        }
                        break;
                    default:
                        // unknown transition
                    }
                }

                @Override
                public void endTransition(final LayoutTransition transition,
                        final ViewGroup container, final View view, final int transitionType) {
                    switch (transitionType) {
                    case LayoutTransition.APPEARING:
                        // The layout transition is dropped only once search mode is off and
                        // nothing else is still animating, so an in-progress unfold is not cut
                        // short.
                        if (!isSearchModeActivated() && !transition.isRunning()) {
                            // Toolbar transition stopped. Clean the layout transition.
                            container.post(new Runnable() {
                                @Override
                                public void run() {
                                    mToolbar.setLayoutTransition(null);
                                }
                            });
                        }
                        break;
                    default:
                        // unknown transition
                    }
                }
            };

    /**
     * Search close listener.
     */
    private final View.OnClickListener mSearchCloseClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    stopSearchMode();
                }
            };

    /**
     * Manage the toolbar evolution when changing the search mode.
     */
    private final Runnable mFireOnModeChange = new Runnable() {
        @Override
        public void run() {
            // The flag is read when the runnable runs, not when it was posted, so a quick start
            // then stop collapses into the latest state.
            if (mSearchModeActivated) {
                onSearchOpen();
            } else { // Handle hiding the soft keyboard here since we can't do
                     // it
                     // from onKeyPreIme in the search view
                final InputMethodManager imm =
                        (InputMethodManager) mSearchBackButton.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden here because the key listener can only schedule the
                // close, not hide the input.
                imm.hideSoftInputFromWindow(mSearchBackButton.getWindowToken(), 0);
                onSearchClose();
            }
        }
    };

    /**
     * Create an instance of this class.
     *
     * @param toolbar Toolbar to manage.
     */
    public ToolbarSearchManager(final Toolbar toolbar) {
        mToolbar = toolbar;

        final Context context = mToolbar.getContext();

        // Inflated against the toolbar for layout params but not attached; it joins the toolbar
        // only in onSearchOpen.
        mSearchContainer = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.f_toolbar_search_container, mToolbar, false /*attachToRoot*/);

        // Initialized the SearchView
        mSearchView = (SearchView) mSearchContainer.findViewById(R.id.search_view);
        // Keeps the search field expanded instead of collapsing it to an icon.
        mSearchView.setIconifiedByDefault(false);

        mSearchBackButton = mSearchContainer.findViewById(R.id.search_back_button);
        mSearchBackButton.setOnClickListener(mSearchCloseClickListener);

        // Define the background use for changing the toolbar color during the
        // search change
        mSearchModeBackground = new ColorDrawable(getThemePrimaryColor(context));

        mLayoutTransition = new LayoutTransition();
        mLayoutTransition.addTransitionListener(mTransitionListener);

        // Has an effect only when the layout's text field is the custom subclass.
        setupSoftInputDismissListener();
    }

    /**
     * Start the search mode.
     */
    public void startSearchMode() {
        // Repeated calls while already active do nothing.
        if (!mSearchModeActivated) {
            mSearchModeActivated = true;
            // Make sure to remove the pending mode change call.
            // Then, we post the call. This way, we make sure any modifications done
            // to the toolbar will be applied after the call to onSearchOpen.
            mToolbar.removeCallbacks(mFireOnModeChange);
            mToolbar.post(mFireOnModeChange);
        }
    }

    /**
     * Stop the search mode.
     */
    public void stopSearchMode() {
        if (mSearchModeActivated) {
            mSearchModeActivated = false;
            // Make sure to remove the pending mode change call.
            // Then, we post the call. This way, we make sure any modifications done
            // to the toolbar will be applied after the call to onSearchClose.
            mToolbar.removeCallbacks(mFireOnModeChange);
            mToolbar.post(mFireOnModeChange);
        }
    }

    /**
     * {@link #startSearchMode()} for more information about the state.
     *
     * @return The search state mode.
     */
    public boolean isSearchModeActivated() {
        return mSearchModeActivated;
    }

    /**
     * Return the search view.
     *
     * @return the search view.
     */
    public SearchView getSearchView() {
        return mSearchView;
    }

    /**
     * Save the current state of the toolbar search
     * @param outState Where to save the instance.
     */
    public void saveInstanceState(final Bundle outState) {
        outState.putBoolean(INSTANCE_SEARCH_MODE_ACTIVATED, isSearchModeActivated());
        outState.putCharSequence(INSTANCE_SEARCH_VIEW_QUERY, mSearchView.getQuery());
    }

    /**
     * Restore the previous state of the toolbar search.
     *
     * @param savedInstance Where to find data to restore.
     */
    public void restoreInstanceState(final Bundle savedInstance) {
        if (null != savedInstance) {
            final boolean isActivated =
                    savedInstance.getBoolean(INSTANCE_SEARCH_MODE_ACTIVATED, false);
            if (isActivated) {
                // Entering search mode is posted, so the container is added after this method
                // returns; the query is set on the view immediately.
                startSearchMode();
            }

            final CharSequence filterValue =
                    savedInstance.getCharSequence(INSTANCE_SEARCH_VIEW_QUERY);
            // A bundle without the key gives null here, which leaves an empty query. Passing false
            // restores the text without submitting it.
            mSearchView.setQuery(filterValue, false);
        }
    }

    /**
     * Setup the toolbar for the search.
     */
    private void onSearchOpen() {
        // Prepare the toolbar background transition; it is started by the
        // layout transition of the search container.
        updateToolbarBackground();
        // The transition must be installed before the container is added, or the APPEARING
        // callback that starts the colour fade never fires.
        mToolbar.setLayoutTransition(mLayoutTransition);
        // Hide all children of the toolbar
        for (int index = 0; index < mToolbar.getChildCount(); ++index) {
            // Children are hidden before the container is added, so the container itself stays
            // visible.
            final View child = mToolbar.getChildAt(index);
            mChildVisibilities.put(child, child.getVisibility());
            child.setVisibility(View.GONE);
        }
        mToolbar.addView(mSearchContainer);
        mSearchView.setIconified(false);
    }

    /**
     * Clean the search view.
     */
    private void onSearchClose() {
        // The container is removed first so the loop below restores only the toolbar's own
        // children.
        mToolbar.removeView(mSearchContainer);
        // Restore each child's visibility from before search mode
        for (int index = 0; index < mToolbar.getChildCount(); ++index) {
            final View child = mToolbar.getChildAt(index);
            final Integer visibility = mChildVisibilities.get(child);
            child.setVisibility((null == visibility) ? View.VISIBLE : visibility);
        }
        mChildVisibilities.clear();
        mSearchView.setQuery(null, false);
    }

    /**
     * Initialize the search bar background color transition.
     * This call is safe to call as many times as needed since the transition
     * drawable will be only created if needed.
     */
    private void updateToolbarBackground() {
        final Drawable toolbarBackground = mToolbar.getBackground();

        // After the first call the toolbar's background is this TransitionDrawable itself, so it
        // is reused; it is rebuilt only if something else replaced the background.
        if ((null == mAnimatedToolbarBackground) || (mAnimatedToolbarBackground != toolbarBackground)) {
            final Drawable fromDrawable = (null == toolbarBackground) ? new ColorDrawable(
                    Color.TRANSPARENT) : toolbarBackground;
            final Drawable toDrawable = mSearchModeBackground;
            mAnimatedToolbarBackground = new TransitionDrawable(new Drawable[] { fromDrawable, toDrawable });
            BackgroundUtil.setBackground( mToolbar, mAnimatedToolbarBackground);
        }
    }

    /**
     * @param context Where to fetch the theme information.
     * @return The primary color for the theme.
     */
    private int getThemePrimaryColor(final Context context) {
        final Resources resources = context.getResources();
        final TypedValue resolvedColorOut = new TypedValue();
        // Resolves through references; only a literal colour value is accepted, anything else such
        // as a colour list falls back to the library colour.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, resolvedColorOut, true);
        if ((resolvedColorOut.type >= TypedValue.TYPE_FIRST_COLOR_INT)
                && (resolvedColorOut.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
            return resolvedColorOut.data;
        } else {
            return resources.getColor(R.color.f_primary_light);
        }
    }

    /**
     * Register the listener that leaves search mode when the soft keyboard is dismissed, if the
     * search text field supports it.
     */
    private void setupSoftInputDismissListener() {
        // Load the text field for the search view
        final View searchFieldView = mSearchView.findViewById(R.id.search_src_text);
        // With any other text field type, dismissing the keyboard leaves search mode on.
        if (searchFieldView instanceof SearchViewAutoCompleteTextView) {
            final SearchViewAutoCompleteTextView searchTextField =
                    (SearchViewAutoCompleteTextView) searchFieldView;
            searchTextField.setOnKeyPreImeListener(mSoftInputDismissListener);
        }
    }
}
