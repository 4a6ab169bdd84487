/*
 * List adapter that renders each MenuItem as an icon-and-title row for the bottom sheet list. Rows
 * are recycled through a view holder: a freshly inflated row stores its holder as the view tag,
 * and a recycled row reads it back, so the child lookups run once per row view.
 */
package com.amazon.drive.ui;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;

import java.util.ArrayList;

public final class BottomsheetAdapter extends BaseAdapter {
    private final ArrayList<MenuItem> mItems;

    public BottomsheetAdapter(ArrayList<MenuItem> items) {
        this.mItems = items;
    }

    @Override
    public final int getCount() {
        return mItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the MenuItem's own id, not its position, so a list click listener receives the
        // menu id directly.
        return mItems.get(position).getItemId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // This holder is thrown away when convertView is reused; the one stored in its tag is used
        // instead.
        ItemViewHolder viewHolder = new ItemViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ApplicationScope.mContext);
            result = inflater.inflate(R.layout.bottom_sheet_menu_item, parent, false);

            viewHolder.imageView = (ImageView) result.findViewById(R.id.sheet_item_icon);
            viewHolder.textView = (TextView) result.findViewById(R.id.sheet_item_text);
            result.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        MenuItem menuItem = (MenuItem) getItem(position);
        viewHolder.imageView.setImageDrawable(menuItem.getIcon());
        viewHolder.textView.setText(menuItem.getTitle());

        return result;
    }

    private static final class ItemViewHolder {
        public ImageView imageView;
        public TextView textView;

        private ItemViewHolder() {
        }
    }
}
