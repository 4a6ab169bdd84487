/*
 * Lists each page of an already opened PdfRenderer as one row of a ListView and renders pages to
 * bitmaps off the UI thread. getView inflates or reuses a row, submits a RenderRunnable to a
 * single-thread executor and keeps its Future on the row's ViewHolder. When a row scrolls off
 * screen, the recycler listener drops its image and cancels its pending render. RenderRunnable
 * opens the page, sizes a bitmap to the row's width, renders into it, posts the bitmap to the
 * row's ImageView on the UI thread, and always closes the page at the end.
 */
package com.amazon.drive.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.amazon.drive.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Specialized {@link BaseAdapter} for PDF preview on API 21+
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PDFAdapter extends BaseAdapter {

    /**
     * Used as the log tag when closing a page fails.
     */
    public static final String TAG = PDFAdapter.class.toString();
    private PdfRenderer mPdfRenderer;
    private int mPageCount;
    private final Activity mActivity;

    public PDFAdapter (Activity context, PdfRenderer pdfRenderer, ListView listview) {
        mActivity = context;
        mPdfRenderer = pdfRenderer;
        // Read once here; getCount returns this value, so the row count is fixed for the adapter's
        // lifetime.
        mPageCount = mPdfRenderer.getPageCount();
        listview.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Every row built by getView carries a ViewHolder tag, so this cast holds for rows
                // this adapter created.
                final ViewHolder viewHolder = (ViewHolder) view.getTag();
                final BitmapDrawable drawable = (BitmapDrawable) viewHolder.imageView.getDrawable();
                if (drawable != null && drawable.getBitmap() != null) {
                    // Clearing the drawable stops a scrapped row from holding a full-page bitmap
                    // while it waits to be reused.
                    viewHolder.imageView.setImageDrawable(null);
                }

                // cancel pending render
                final Future renderFuture = viewHolder.renderFuture;
                if (renderFuture != null && (!renderFuture.isCancelled() || !renderFuture.isDone())) {
                    // cancel(true) removes a queued render, or interrupts one already running; the
                    // holder then has no render recorded.
                    renderFuture.cancel(true);
                    viewHolder.renderFuture = null;
                }
            }
        });
    }

    /**
     * One worker thread runs renders one after another, so only one page of the shared renderer is
     * open at a time, and pages render in the order their rows were requested.
     */
    public final ExecutorService mRenderExecutor = Executors.newSingleThreadExecutor();

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public Object getItem(int position) {
        // The item is simply its page index, which getItemId also returns.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View itemView;
        final ViewHolder viewHolder;
        if (convertView == null) {
            itemView = LayoutInflater.from(mActivity).inflate(R.layout.preview_pdf_list_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) itemView.findViewById(R.id.pdf_image_view);
            // The minimum height equals the list's measured height, so each page row is at least
            // one screen tall before its bitmap arrives.
            viewHolder.imageView.setMinimumHeight(parent.getMeasuredHeight());
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        // A new render is queued on every getView call, including calls for recycled rows, and the
        // new Future replaces whatever the holder held.
        RenderRunnable mRender = new RenderRunnable(mActivity, mPdfRenderer, position, viewHolder.imageView);
        viewHolder.renderFuture = mRenderExecutor.submit(mRender);
        return itemView;
    }

    /**
     * Renders one page into a bitmap on the executor thread and hands it to the UI thread; weak
     * references let the Activity and row view be collected while the task waits in the queue.
     */
    static final class RenderRunnable implements Runnable {

        /**
         * Stored in a field so closePage in the finally block can close it, whichever way run
         * exits.
         */
        private PdfRenderer.Page mPage;
        private final WeakReference<Activity> mActivity;
        private final PdfRenderer mRenderer;
        private final int mPageNumber;

        final WeakReference<ImageView> mImageView;

        public RenderRunnable(Activity activity, PdfRenderer pdfRenderer, int pageNumber, ImageView view) {
            mActivity = new WeakReference<Activity>(activity);
            mRenderer = pdfRenderer;
            mPageNumber = pageNumber;
            mImageView = new WeakReference<ImageView>(view);
        }

        @Override
        public final void run() {
            try {
                // The page is opened before the view check, so the finally block also closes it on
                // the early return below.
                mPage = mRenderer.openPage(mPageNumber);
                final ImageView imageView = mImageView.get();
                // The row view was collected, so there is nothing to draw into.
                if (imageView == null) {
                    return;
                }
                int width = imageView.getWidth();
                if (width <= 0) {
                    // the row has not been laid out yet, so render at the page's own width
                    width = mPage.getWidth();
                }
                // keep the page's aspect ratio at the chosen width
                final int height = (int) ((double) mPage.getHeight() / mPage.getWidth() * width);
                // An ARGB_8888 bitmap costs four bytes per pixel, so the 1080x1397 example takes
                // about 6 MB.
                final Pair<Integer, Integer> bounds = new Pair<Integer, Integer>(width, height);
                // The bitmap matches the chosen width. For example, a 612x792 page at a width of
                // 1080 gives 792 / 612 * 1080 = 1397.6, truncated to 1397.
                final Bitmap bitmap = Bitmap.createBitmap(bounds.first, bounds.second, Bitmap.Config.ARGB_8888);
                // Null clip and transform render the whole page scaled to fill the bitmap.
                mPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // The Activity may have been collected while rendering; without it there is no UI
                // thread to post to, and the bitmap is dropped.
                if (null != bitmap && null != mActivity.get()) {
                    // Views may only be changed on the UI thread, so the finished bitmap is handed
                    // over through the Activity.
                    mActivity.get().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mImageView != null) {
                                // The view can be collected between posting and running, so it is
                                // read again here.
                                final ImageView imageView = mImageView.get();
                                if (imageView != null) {
                                    // Setting the minimum size to the bitmap's size keeps the row
                                    // from shrinking below the rendered page.
                                    imageView.setMinimumWidth(bitmap.getWidth());
                                    imageView.setMinimumHeight(bitmap.getHeight());
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                }
            } finally {
                // Runs on normal exit, early return and exceptions alike, so the page is released
                // before the next one is opened.
                closePage();
            }
        }

        private void closePage() {
            if (mPage != null) {
                try {
                    mPage.close();
                } catch (IllegalStateException e) {
                    Log.i(TAG, "Attempted to close page that is already closed");
                }
            }
        }
    }

    /**
     * Tagged on each row view: the image to draw into and the render currently queued for that
     * row.
     */
    private static final class ViewHolder {
        public ImageView imageView;
        public Future<?> renderFuture;
    }
}
