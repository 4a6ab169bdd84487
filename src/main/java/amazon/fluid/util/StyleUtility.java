package amazon.fluid.util;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Utility class for styling components consistently
 */
public final class StyleUtility {

    private static final boolean SCALE = false;

    private StyleUtility() {
        // this is for static utility functions only
    }

    /**
     * Styles the {@link SwipeRefreshLayout} for consistent view.
     * @param swipe The swipe refresh layout instance to style
     */
    public static void style(final SwipeRefreshLayout swipe) {
        final Context context = swipe.getContext();
        // The array must be recycled once all values are read; every read below comes before the
        // recycle call.
        final TypedArray a = context.obtainStyledAttributes(null, R.styleable.f_SwipeRefresh,
                R.attr.f_swipeRefreshStyle, 0);
        final int firstColor = a.getColor(R.styleable.f_SwipeRefresh_f_refresh_first_color,
                Color.LTGRAY);
        final int secondColor = a.getColor(R.styleable.f_SwipeRefresh_f_refresh_second_color,
                Color.LTGRAY);
        final int thirdColor = a.getColor(R.styleable.f_SwipeRefresh_f_refresh_third_color,
                Color.LTGRAY);
        final int fourthColor = a.getColor(R.styleable.f_SwipeRefresh_f_refresh_fourth_color,
                Color.LTGRAY);

        // Read as a resource id, not a colour, because setProgressBackgroundColor here takes a
        // colour resource.
        final int progressBackgroundColor = a.getResourceId(
                R.styleable.f_SwipeRefresh_f_processBackground, R.color.f_gray_50);
        final int distanceToTriggerSync = a.getDimensionPixelSize(
                R.styleable.f_SwipeRefresh_f_distanceToTriggerSync, 0);
        final int progressStartOffset = a.getDimensionPixelSize(
                R.styleable.f_SwipeRefresh_f_startOffset, 0);
        final int progressEndOffset = a.getDimensionPixelSize(
                R.styleable.f_SwipeRefresh_f_endOffset, 0);
        a.recycle();

        swipe.setColorSchemeColors(firstColor, secondColor, thirdColor, fourthColor);
        swipe.setProgressBackgroundColor(progressBackgroundColor);

        // A value of 0, including an unset attribute, keeps the layout's own trigger distance.
        if (distanceToTriggerSync > 0) {
            swipe.setDistanceToTriggerSync(distanceToTriggerSync);
        }
        // Only the end offset gates this call; the start offset is applied with it even when it is
        // 0.
        if (progressEndOffset > 0) {
            swipe.setProgressViewOffset(false, progressStartOffset, progressEndOffset);
        }
    }

    /**
     * Styles the grid items in the provided recycler view based on the number and size of columns
     * specified in the resources. The method will calculate appropriate side padding that ensures
     * the requested number of items will fit on the screen.
     *
     * If the provided recycler view has a GridLayoutManager as its layout manager, the span count
     * will be set.
     *
     * If the screen size changes, or the recycler view is re-inflated due to configuration
     * changes, such as orientation, this method should be called again.
     *
     * It is up to the caller to ensure that the encompassing layout fills the width of the screen
     * and does not  have any additional padding.
     *
     * @param recyclerView the recyclerView to style
     */
    public static void styleGridItems(final RecyclerView recyclerView) {
        styleGridItems(recyclerView, false /* wide */);
    }

    /**
     * Styles the grid items in the provided recycler view based on the number and size of columns
     * specified in the resources. Accepts a parameter 'wide' that represents whether wide or
     * standard sized items should be used. The method will calculate appropriate side padding
     * that ensures the requested number of items will fit on the screen.
     *
     * If the provided recycler view has a GridLayoutManager as its layout manager, the span count
     * will be set.
     *
     * If the screen size changes, or the recycler view is re-inflated due to configuration
     * changes, such as orientation, this method should be called again.
     *
     * @param recyclerView the recyclerView to style
     * @param wide true means to style like the wide items
     */
    public static void styleGridItems(final RecyclerView recyclerView, final boolean wide) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            // no-op if we don't have a grid layout manager
            return;
        }

        final Context context = recyclerView.getContext();
        // remove existing decorations in case changing styles (like switching list/wide views)
        final int viewTagId = R.id.f_recycler_grid_style_tag;
        // The tag holds the decoration added by the previous call, so calling this again swaps it
        // instead of stacking a second one.
        final Object existingDecoration = recyclerView.getTag(viewTagId);
        if (existingDecoration != null && existingDecoration instanceof RecyclerView.ItemDecoration) {
            recyclerView.removeItemDecoration((RecyclerView.ItemDecoration) existingDecoration);
        }

        // get global layout constants
        final Resources res = context.getResources();
        int numColumns;
        int itemWidth;
        if (wide) {
            numColumns = res.getInteger(R.integer.f_grid_item_num_columns_wide);
            itemWidth = res.getDimensionPixelSize(R.dimen.f_grid_item_wide_width);
        } else {
            numColumns = res.getInteger(R.integer.f_grid_item_num_columns);
            itemWidth = res.getDimensionPixelSize(R.dimen.f_grid_item_standard_width);
        }
        final int reqSidePadding = res.getDimensionPixelSize(R.dimen.f_grid_horizontal_margins);

        // derive the correct side padding - to ensure uniformity across screen sizes, we
        // explicitly set the side padding and let the item decoration distribute the space
        // left between the items
        final int screenWidth = res.getDisplayMetrics().widthPixels;
        // Example: width 1080, 3 columns of 300, margins 40. Items take 900, leaving 180; minus 80
        // for the two edges gives 100.
        final int totalItemWidth = numColumns * itemWidth;
        final int totalEmptyWidth = screenWidth - totalItemWidth;
        final int webbedSpace = (totalEmptyWidth - reqSidePadding * 2);
        // Each column gap is split into two halves, one per neighbouring item: 100 / ((3 - 1) * 2)
        // = 25 per side. Integer division drops any remainder pixels.
        final int itemWebbedMargin = webbedSpace / ((numColumns - 1) * 2);
        // The edge item's outer half-margin is subtracted so padding plus margin equals the
        // requested edge gap: 40 - 25 = 15.
        final int sidePadding = reqSidePadding - itemWebbedMargin;

        // explicitly set the grid with side paddings (vertical paddings unchanged)
        recyclerView.setPadding(sidePadding, recyclerView.getPaddingTop(),
                sidePadding, recyclerView.getPaddingBottom());

        // add any decorations
        final RecyclerView.ItemDecoration decoration = new RecyclerViewGridSpacingDecoration(wide,
                itemWebbedMargin);
        // The tag is set right after adding so the next call can find and remove exactly this
        // instance.
        recyclerView.addItemDecoration(decoration);
        // set a tag so we can remove the decoration later on
        recyclerView.setTag(viewTagId, decoration);

        // set the span count on the layout manager
        ((GridLayoutManager) layoutManager).setSpanCount(numColumns);
    }

}
