/*
 * Backs a view pager with a cursor of nodes, creating one preview fragment per row according to
 * the file's type. swapCursor installs a new cursor and notifies the pager. getItemId returns the
 * row's _id, and getFragment looks fragments up by that id in the base class's
 * mItemIdToFragmentMap. getItem builds NodeProperties from the row, lets a preview transform
 * override the extension, and picks a playable, photo or generic preview fragment. All readers
 * share one cursor position, so each read follows its own moveToPosition. While mIsPreloading is
 * set, the created fragment is remembered; once preloading ends, getItemPosition moves it to
 * mPreloadPosition.
 */
package com.amazon.drive.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.database.Cursor;
import android.view.ViewGroup;

import com.amazon.drive.fragment.preview.BasePreviewFragment;
import com.amazon.drive.fragment.preview.PreviewFragment;
import com.amazon.drive.fragment.preview.PreviewPhotoFragment;
import com.amazon.drive.fragment.preview.PreviewPlayableFragment;
import com.amazon.drive.model.NodeProperties;
import com.amazon.drive.model.Transform;
import com.amazon.drive.ui.FilePreviewMapper.Previewer;
import com.amazon.drive.util.LenticularUtil;
import com.amazon.drive.util.Optional;

public final class PreviewPagerAdapter extends FragmentItemIdStatePagerAdapter {

    /**
     * Columns the cursor is expected to carry; the getters look them up by name with
     * getColumnIndex.
     */
    public static String[] NODE_PROJECTION = { "_id", "node_id",
        "name", "access_rule_id", "content_extension", "content_md5",
        "content_type", "content_size", "modified_date" };
    public Cursor mCursor;
    public boolean mIsPreloading;
    public int mPreloadPosition;
    private Fragment mPreloadedFragment;

    public PreviewPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    public final void swapCursor(final Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(final int position) {
        // Item ids come from the row's _id, so a fragment follows its node even when rows shift.
        mCursor.moveToPosition(position);
        return mCursor.getLong(mCursor.getColumnIndex("_id"));
    }

    @Override
    public final Fragment getItem(final int position) {
        BasePreviewFragment fragment = null;
        if (mCursor == null || position > mCursor.getCount()) {
            return fragment;
        }
        final NodeProperties nodeProperties = getNodeProperties(position);
        String extension = nodeProperties.extension;
        final Optional<Transform> transformOptional = FilePreviewMapper.getTransformForPreview(nodeProperties);
        // When a transform is available, its extension picks the previewer instead of the node's
        // own extension.
        if (transformOptional.mHasValue) {
            extension = transformOptional.get().mExtension;
        }
        final Previewer previewer = FilePreviewMapper.getPreviewer(extension, nodeProperties.size);
        // Audio and video share the playable fragment, photos get the photo fragment, and every
        // other previewer falls back to the generic PreviewFragment.
        if (Previewer.AUDIO == previewer || Previewer.VIDEO == previewer) {
            fragment = PreviewPlayableFragment.newInstance(nodeProperties, transformOptional);
        } else if (Previewer.PHOTO == previewer) {
            fragment = PreviewPhotoFragment.newInstance(nodeProperties, transformOptional);
        } else {
            fragment = PreviewFragment.newInstance(nodeProperties, transformOptional);
        }
        if (mIsPreloading) {
            // Remembered so getItemPosition can move this fragment once preloading ends.
            mPreloadedFragment = fragment;
        }
        return fragment;
    }

    @Override
    public final int getItemPosition(final Object object) {
        // After preloading ends, the preloaded fragment is reported at mPreloadPosition so the
        // pager moves it there; every other fragment stays where it is.
        if (object == mPreloadedFragment && !mIsPreloading) {
            return mPreloadPosition;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        super.destroyItem(container, position, object);
        // Forget the preloaded fragment once the pager destroys it, so getItemPosition stops
        // treating it specially.
        if (mPreloadedFragment == object) {
            mPreloadedFragment = null;
        }
    }

    @Override
    public final int getCount() {
        // With no cursor the pager shows no pages.
        return mCursor != null ? mCursor.getCount() : 0;
    }

    public final NodeProperties getNodeProperties(final int position) {
        mCursor.moveToPosition(position);
        final String nodeId = mCursor.getString(mCursor.getColumnIndex("node_id"));
        final String name = mCursor.getString(mCursor.getColumnIndex("name"));
        String contentExtension = mCursor.getString(mCursor.getColumnIndex("content_extension"));
        boolean isLen = false;
        // The lower-cased name is tested for both suffixes, so "Photo.LEN.JPEG" becomes
        // "photo.len.jpeg" and, if LenticularUtil accepts it, the extension is forced to
        // "len.jpg".
        if (name != null) {
            final String lowerName = name.toLowerCase();
            isLen = LenticularUtil.hasExtension(lowerName, "len.jpg") || LenticularUtil.hasExtension(lowerName, "len.jpeg");
        }
        if (isLen) {
            contentExtension = "len.jpg";
        }
        final String contentMd5 = mCursor.getString(mCursor.getColumnIndex("content_md5"));
        final String contentType = mCursor.getString(mCursor.getColumnIndex("content_type"));
        final long contentSize = mCursor.getLong(mCursor.getColumnIndex("content_size"));

        return new NodeProperties(name, nodeId, contentExtension, contentMd5, contentType, contentSize);
    }

    @Override
    public final String getPageTitle(final int position) {
        String title = "";
        // A null or closed cursor, or a position past the last row, gives an empty title.
        if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() > position) {
            mCursor.moveToPosition(position);
            title = mCursor.getString(mCursor.getColumnIndex("name"));
        }
        return title;
    }

    public final String getNodeId(final int position) {
        mCursor.moveToPosition(position);
        return mCursor.getString(mCursor.getColumnIndex("node_id"));
    }

    public final Fragment getFragment(final int position) {
        final long itemId = getItemId(position);
        // Finds the fragment the base class keeps for this row's _id, which depends on the cursor
        // still holding that row.
        return mItemIdToFragmentMap.get(itemId);
    }
}
