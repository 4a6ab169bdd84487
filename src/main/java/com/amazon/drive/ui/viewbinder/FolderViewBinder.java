/*
 * Fills a folder row from a cursor row: title, modified date, a plain or protected folder icon and
 * an overflow button. bind stores the node id, name, access rule and protection flag. It then
 * builds the set of menu items disallowed by the node's access rule, using the protection flag.
 * The overflow click passes the node id and name, the menu and that set to the Node listener.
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
import com.amazon.drive.ui.FoldersAdapter;
import com.amazon.drive.ui.viewholder.ViewHolder;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;

import java.util.HashSet;
import java.util.Set;

public final class FolderViewBinder extends ViewBinder<FolderViewBinder.FolderViewHolder> {

    /**
     * Loaded from the application context at class load, so the context must exist before the
     * first folder row is bound.
     */
    private static final String DATE_MODIFIED_TEXT = ApplicationScope.mContext.getString(R.string.folders_list_modified_date_text);
    private static final int SUBTITLE_COLOR = ApplicationScope.mContext.getResources().getColor(R.color.itemInfoColor);

    private final InlineOverflowClickListener.Node inlineOverflowClickListener;
    private final NodeActionLookup nodeActionLookup;

    /**
     * These hold the last bound row. The overflow click handler reads the id and name when tapped.
     */
    private String mNodeId;
    private String mNodeName;
    private boolean mIsProtected;
    private String mRuleId;

    public FolderViewBinder(final FolderViewHolder viewHolder,
                            final int overflowMenu,
                            final NodeActionLookup nodeActionLookup,
                            final InlineOverflowClickListener.Node nodeClickListener) {
        super(viewHolder);
        this.inlineOverflowClickListener = nodeClickListener;
        this.mOverflowMenu = overflowMenu;
        this.nodeActionLookup = nodeActionLookup;
    }

    public interface FolderViewHolder extends ViewHolder {
        ImageView getIconImageView();

        Optional<TextView> getSubTextView();

        TextView getTitleTextView();

        ImageView getOverflowImageView();
    }

    /**
     * Nothing to release, because folder rows load no thumbnail.
     */
    @Override
    public final void clear() {
        /* NO ACTION */
    }

    @Override
    public final void bind(final Object data) {
        final Cursor cursor = (Cursor) data;
        this.mNodeId = cursor.getString(cursor.getColumnIndex("node_id"));
        // The protection flag changes both the icon and which user actions are disallowed.
        this.mIsProtected = ContentProviderUtil.isProtectedFolder(cursor);
        this.mNodeName = cursor.getString(cursor.getColumnIndex("name"));
        this.mRuleId = cursor.getString(cursor.getColumnIndex("access_rule_id"));
        mViewHolder.getTitleTextView().setText(mNodeName);

        if (mViewHolder.getSubTextView().mHasValue) {
            TextView subtitle = mViewHolder.getSubTextView().get();
            // The subtitle is shown explicitly, so a reused row that had it hidden shows the date
            // again.
            subtitle.setVisibility(View.VISIBLE);

            // Update the date text
            subtitle.setText(DATE_MODIFIED_TEXT + " " + FoldersAdapter.getDisplayDate(cursor));
            subtitle.setTextColor(SUBTITLE_COLOR);
        }

        // Update the icon
        mViewHolder.getIconImageView().setVisibility(View.VISIBLE);
        mViewHolder.getIconImageView().setImageResource(ContentProviderUtil.isProtectedFolder(cursor) ?
                R.drawable.ic_folder_protected : R.drawable.ic_folder);

        setUpOverflow();
    }

    private void setUpOverflow() {
        final ImageView overflow = mViewHolder.getOverflowImageView();
        final Set<Integer> removedMenuItems = new HashSet<>();

        // Collects actions disallowed by the node's access rule and protection state. Null entries
        // are skipped, and the set drops repeated menu ids.
        for (UserAction ua : nodeActionLookup.disallowedUserActionsForNode(mRuleId, mIsProtected)) {
            if (ua != null) {
                removedMenuItems.addAll(ua.menuIds);
            }
        }

        overflow.setVisibility(View.VISIBLE);
        // The removed-items set is fixed when bound, while the id and name come from the fields at
        // click time.
        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                inlineOverflowClickListener.onOverflowClick(mNodeId, mNodeName, mOverflowMenu, removedMenuItems);
            }
        });
    }
}
