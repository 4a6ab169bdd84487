/*
 * Fills a file row in a list from a cursor row: title and modified date, a type-based placeholder
 * icon, a thumbnail for photos and videos, and an overflow button. bind reads the row into fields
 * and resets the thumbnail and video overlay views. It then asks the thumbnail loader for a
 * preview and builds the set of menu items that the node's access rule disallows. The overflow
 * click hands the current node id and name, the menu and that set to the Node listener. clear
 * stops the loader and drops the node id and name so the row can be reused.
 */
package com.amazon.drive.ui.viewbinder;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.NodeActionLookup;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.ui.FileContentTypeMapper;
import com.amazon.drive.ui.FileIconMapper;
import com.amazon.drive.ui.FoldersAdapter;
import com.amazon.drive.ui.ThumbnailLoader;
import com.amazon.drive.ui.viewholder.ViewHolder;
import com.amazon.drive.util.Optional;

import java.util.HashSet;
import java.util.Set;

public class FileViewBinder extends ViewBinder<FileViewBinder.FileViewHolder> {
    private static final String TAG = FileViewBinder.class.toString();

    /**
     * Read from the application context when the class loads, so that context must be set before
     * any file row is bound.
     */
    private static final String DATE_MODIFIED_TEXT = ApplicationScope.mContext.getString(R.string.folders_list_modified_date_text);
    private static final int SUBTITLE_COLOR = ApplicationScope.mContext.getResources().getColor(R.color.itemInfoColor);

    private final ThumbnailLoader mThumbnailLoader;
    private final InlineOverflowClickListener.Node inlineOverflowClickListener;
    private final NodeActionLookup nodeActionLookup;

    /**
     * These hold the last bound row. The overflow click handler reads them when tapped, not when
     * bound.
     */
    private String mNodeId;
    private String mNodeName;
    private String mNodeRuleId;

    public FileViewBinder(final FileViewHolder viewHolder,
                          final int overflowMenu,
                          final NodeActionLookup nodeActionLookup,
                          final ThumbnailLoader thumbnailLoader,
                          final InlineOverflowClickListener.Node inlineOverflowClickListener) {
        super(viewHolder);
        this.mThumbnailLoader = thumbnailLoader;
        this.inlineOverflowClickListener = inlineOverflowClickListener;
        this.mOverflowMenu = overflowMenu;
        this.nodeActionLookup = nodeActionLookup;
    }

    public interface FileViewHolder extends ViewHolder {
        void setPlaceholder(FileIconMapper.IconType iconType);

        ImageView getThumbnailImageView();

        Optional<TextView> getSubTextView();

        TextView getTitleTextView();

        ImageView getOverflowImageView();

        ImageView getVideoOverlay();

        Optional<View> getIconBackgroundView();
    }

    @Override
    public final void clear() {
        mThumbnailLoader.clear();
        mNodeId = null;
        mNodeName = null;
    }

    @Override
    public final void bind(final Object data) {
        final Cursor cursor = (Cursor) data;
        // The cursor must provide node_id, name, access_rule_id and content_extension columns.
        this.mNodeId = cursor.getString(cursor.getColumnIndex("node_id"));
        this.mNodeName = cursor.getString(cursor.getColumnIndex("name"));
        this.mNodeRuleId = cursor.getString(cursor.getColumnIndex("access_rule_id"));
        mViewHolder.getTitleTextView().setText(mNodeName);

        if (mViewHolder.getSubTextView().mHasValue) {
            TextView subtitle = mViewHolder.getSubTextView().get();

            // Update the date text
            subtitle.setText(DATE_MODIFIED_TEXT + " " + FoldersAdapter.getDisplayDate(cursor));
            subtitle.setTextColor(SUBTITLE_COLOR);
        }

        final String fileExtension = cursor.getString(cursor.getColumnIndex("content_extension"));

        // Reset all animations
        mViewHolder.getThumbnailImageView().clearAnimation();

        // Hide the thumbnail until it is loaded
        mViewHolder.getThumbnailImageView().setVisibility(View.INVISIBLE);

        // Hide the video overlay
        mViewHolder.getVideoOverlay().clearAnimation();
        // A reused row may still show the previous item's thumbnail or overlay, so both are hidden
        // before the new load starts.
        mViewHolder.getVideoOverlay().setVisibility(View.INVISIBLE);

        // Set the placeholder for the view
        FileIconMapper.IconType iconType = FileIconMapper.getIconType(fileExtension);
        mViewHolder.setPlaceholder(iconType);

        if (mViewHolder.getIconBackgroundView().mHasValue) {
            mViewHolder.getIconBackgroundView().get().setBackgroundResource(iconType.backgroundColorId);
        }

        final String nodeId = mNodeId;
        final FileContentTypeMapper.ContentType type = FileContentTypeMapper.getContentType(fileExtension);

        // Only photos and videos get a loaded thumbnail, and videos also pass the overlay view to
        // the loader. Other types keep the placeholder.
        if (type == FileContentTypeMapper.ContentType.PHOTO) {
            mThumbnailLoader.loadNode(nodeId, mViewHolder.getThumbnailImageView(), Optional.absent());
        } else if (type == FileContentTypeMapper.ContentType.VIDEO) {
            mThumbnailLoader.loadNode(nodeId, mViewHolder.getThumbnailImageView(), Optional.of(mViewHolder.getVideoOverlay()));
        }

        setUpOverflow();
    }

    private void setUpOverflow() {
        final ImageView overflow = mViewHolder.getOverflowImageView();
        String.valueOf(mNodeName);
        final Set<Integer> menuIdsToRemove = new HashSet<>();

        // Collect the menu items of all actions not allowed for this node
        for (UserAction action : nodeActionLookup.disallowedUserActionsForNode(mNodeRuleId, false)) {
            if (action != null) {
                menuIdsToRemove.addAll(action.menuIds);
            }
        }

        overflow.setVisibility(View.VISIBLE);
        // The set is fixed at bind time, while the node id and name are read from the fields at
        // click time.
        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                inlineOverflowClickListener.onOverflowClick(mNodeId, mNodeName, mOverflowMenu, menuIdsToRemove);
            }
        });
    }
}
