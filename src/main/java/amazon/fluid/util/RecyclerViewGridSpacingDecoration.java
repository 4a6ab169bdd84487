/*
 * Sets per-item offsets for a RecyclerView grid. Every item gets the same horizontal spacing on
 * its left and right. Vertical offsets depend on the item's row, found by dividing its adapter
 * position by a column count. That count comes from an integer resource chosen by the wide flag.
 */
package amazon.fluid.util;

import amazon.fluid.R;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An ItemDecoration subclass that adds spacing around grid items, with the given horizontal
 * spacing on both sides and extra top/bottom margins on the first and last rows.
 *
 */
class RecyclerViewGridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final boolean mWideItems;
        private final int mHorizontalSpacing;

    public RecyclerViewGridSpacingDecoration(Boolean useWide, int horizSpace ) {
        mWideItems = useWide;
        mHorizontalSpacing = horizSpace;
        }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final Resources resources = parent.getContext().getResources();
        final int pos = parent.getChildPosition(view);
        final int numColumns;
        if (!mWideItems) {
            numColumns = resources.getInteger(R.integer.f_grid_item_num_columns);
        } else {
            numColumns = resources.getInteger(R.integer.f_grid_item_num_columns_wide);
        }

        // Despite its name, columnLocation holds the row index: with 3 columns, position 7 gives 7
        // / 3 = 2, the third row.
        final int columnLocation = (pos / numColumns);
        final int topMargin, botMargin;
        final int rightMargin, leftMargin;

            // The last row is (itemCount - 1) / numColumns, so 10 items in 3 columns end at row 3.
            // A single-row grid takes the first branch and gets only half spacing at the bottom.
            if(columnLocation == 0) {
                topMargin = resources.getDimensionPixelSize(R.dimen.f_grid_margin_top);
                botMargin = (resources.getDimensionPixelSize(R.dimen.f_grid_item_spacing) / 2);
            } else if(columnLocation == ((parent.getAdapter().getItemCount() - 1 )  / numColumns )) {
                botMargin = resources.getDimensionPixelSize(R.dimen.f_grid_margin_bot);
                topMargin = (resources.getDimensionPixelSize(R.dimen.f_grid_item_spacing) / 2);
            } else {
               // Inner rows get half the spacing above and below, so two neighbouring rows
               // together leave one full spacing between them.
               topMargin = (resources.getDimensionPixelSize(R.dimen.f_grid_item_spacing) / 2);
               botMargin = topMargin;
            }
            rightMargin = mHorizontalSpacing;
            leftMargin = mHorizontalSpacing;

        outRect.left = leftMargin;
        outRect.right = rightMargin;
        outRect.bottom = botMargin;
        outRect.top = topMargin;

    }
}
