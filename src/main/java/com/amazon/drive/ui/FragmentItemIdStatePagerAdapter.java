/*
 * Pages are built in instantiateItem and torn down in destroyItem, which only queue adds and
 * removes on one shared transaction; finishUpdate then commits it and runs it at once, so the
 * pager must call finishUpdate after each batch. setPrimaryItem gives the page in front its menu
 * and user-visible hint, and saveState and restoreState carry both maps across a configuration
 * change under prefixed keys.
 */
package com.amazon.drive.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * A pager adapter with one fragment per page that keys its fragments and their saved states by
 * {@link #getItemId(int)} rather than by position, so a page keeps its fragment when rows move.
 * A destroyed page's fragment is removed and its state kept until the page is shown again.
 */
public abstract class FragmentItemIdStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Shared by every instantiateItem and destroyItem of one update; null between updates, created
     * on first need and cleared by finishUpdate.
     */
    private FragmentTransaction mCurTransaction;
    /**
     * Remembered so the next setPrimaryItem can hide this fragment's menu and clear its hint.
     */
    private Fragment mCurrentPrimaryItem;
    /**
     * States of pages destroyed while added, by item id; each is used up when instantiateItem
     * builds that id again.
     */
    private final Map<Long, Fragment.SavedState> mSavedStates = new HashMap<>();
    /**
     * Fragments of the pages now instantiated, by item id.
     */
    protected final Map<Long, Fragment> mItemIdToFragmentMap = new HashMap<>();

    public FragmentItemIdStatePagerAdapter(final FragmentManager fm) {
        mFragmentManager = fm;
    }

    /** The fragment of the page at {@code position}. */
    public abstract Fragment getItem(int position);

    /** A stable id of the page at {@code position}; the position itself by default. */
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final long itemId = getItemId(position);
        // A fragment already held for this id is returned without a transaction, e.g. when its row
        // moved and the pager asks for its new position.
        Fragment fragment = mItemIdToFragmentMap.get(itemId);
        if (fragment != null) {
            return fragment;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        // Removed rather than read, so a state is applied once and the map keeps only states of
        // pages not shown.
        final Fragment.SavedState savedState = mSavedStates.remove(itemId);
        if (savedState != null) {
            fragment.setInitialSavedState(savedState);
        }
        // New pages start hidden; only setPrimaryItem turns these on, for the page in front.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mItemIdToFragmentMap.put(itemId, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Found by identity rather than by getItemId(position), because after rows move the
        // position may map to another id; a fragment not in the map is only removed.
        final Long itemId = itemIdOf(fragment);
        if (itemId != null) {
            mItemIdToFragmentMap.remove(itemId);
            // A fragment whose add is still in the uncommitted transaction is not yet added, so no
            // state is saved for it.
            if (fragment.isAdded()) {
                mSavedStates.put(itemId, mFragmentManager.saveFragmentInstanceState(fragment));
            }
        }
        mCurTransaction.remove(fragment);
    }

    private Long itemIdOf(final Fragment fragment) {
        for (final Map.Entry<Long, Fragment> entry : mItemIdToFragmentMap.entrySet()) {
            if (entry.getValue() == fragment) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        final Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Runs the committed adds and removes now instead of later, so they have taken effect
            // when finishUpdate returns.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        final Bundle state = new Bundle();
        // Keys are a one-letter prefix and the item id: "s" for saved states, "f" for live
        // fragments, e.g. "s42" for the saved state of item 42.
        for (final Map.Entry<Long, Fragment.SavedState> entry : mSavedStates.entrySet()) {
            state.putParcelable("s" + entry.getKey(), entry.getValue());
        }
        for (final Map.Entry<Long, Fragment> entry : mItemIdToFragmentMap.entrySet()) {
            // putFragment needs a fragment held by the manager, so fragments waiting in an
            // uncommitted add are left out.
            if (entry.getValue().isAdded()) {
                mFragmentManager.putFragment(state, "f" + entry.getKey(), entry.getValue());
            }
        }
        return state;
    }

    @Override
    public void restoreState(final Parcelable parcelable, final ClassLoader loader) {
        if (parcelable == null) {
            return;
        }
        final Bundle state = (Bundle) parcelable;
        // Lets the SavedState parcelables unmarshal with the given class loader.
        state.setClassLoader(loader);
        mSavedStates.clear();
        mItemIdToFragmentMap.clear();
        for (final String key : state.keySet()) {
            // The id follows the first character of every key; any key not starting with "s" is
            // read as a fragment key.
            final long itemId = Long.parseLong(key.substring(1));
            if (key.startsWith("s")) {
                mSavedStates.put(itemId, (Fragment.SavedState) state.getParcelable(key));
            } else {
                final Fragment fragment = mFragmentManager.getFragment(state, key);
                // A fragment the manager no longer has is skipped, and getItem builds that page
                // anew; restored fragments keep their menus hidden until setPrimaryItem.
                if (fragment != null) {
                    fragment.setMenuVisibility(false);
                    mItemIdToFragmentMap.put(itemId, fragment);
                }
            }
        }
    }
}
