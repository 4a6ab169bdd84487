/*
 * Shows a local PDF as a scrolling list of pages drawn by the platform PdfRenderer. newInstance
 * stores the file URI as a string argument, onCreate turns it into a File, onCreateView opens the
 * renderer on it, and onViewCreated passes that renderer to a PDFAdapter on the list view. If the
 * renderer cannot be opened, no view is returned and the hosting PreviewActivity's current
 * PreviewFragment is asked to launch its unsupported previewer. A tap on any page toggles the
 * host's action bar. The first visible page is saved and restored across recreation, and onDestroy
 * stops the adapter's render executor before closing the renderer.
 */
package com.amazon.drive.fragment.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amazon.drive.R;
import com.amazon.drive.activity.PreviewActivity;
import com.amazon.drive.fragment.HideableActionBarHolder;
import com.amazon.drive.ui.PDFAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The annotation only quiets lint; onAttach also checks the API level at runtime, because
 * PdfRenderer needs API 21.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PreviewPDFFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = PreviewPDFFragment.class.toString();

    /** listener to toggle action bar */
    HideableActionBarHolder mListener;

    /** broker for pdf files using {@link android.graphics.pdf.PdfRenderer} */
    private PdfRenderer mPdfRenderer;

    /** underlying file of the pdf to view */
    private File mFile;

    /** list view instance to display pdf */
    private ListView mListView;

    /** adapter for {@link #mListView} */
    private PDFAdapter mPDFAdapter;

    public static PreviewPDFFragment newInstance(Uri uri) {
        PreviewPDFFragment fragment = new PreviewPDFFragment();
        Bundle args = new Bundle();
        args.putString("uri", uri.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement HideableActionBarHolder fails here with a
        // ClassCastException.
        mListener = (HideableActionBarHolder) activity;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new UnsupportedOperationException("Only available in Lollipop and greater. You shouldn't be here. Go home and turn on the lint.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pathString = getArguments().getString("uri");
        if (pathString == null) {
            throw new IllegalArgumentException("File path must be included in arguments for preview.");
        }

        Uri path = Uri.parse(pathString);
        mFile = new File(path.getPath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mPdfRenderer = initPdfRenderer(mFile);
        } catch (RenderException e) {
            Log.w(TAG, "#onCreateView: exception in #initPdfRenderer", e);

            // The fallback runs only when the host is a PreviewActivity whose current pager page
            // is a PreviewFragment with node properties; otherwise the failure is only logged.
            if (getActivity() instanceof PreviewActivity) {
                PreviewActivity activity = (PreviewActivity) getActivity();
                Fragment currentFragment = activity.mPagerAdapter.getFragment(activity.mViewPager.getCurrentItem());
                if (currentFragment instanceof PreviewFragment) {
                    PreviewFragment fragment = (PreviewFragment) currentFragment;
                    if (fragment.mNodeProperties != null) {
                        fragment.launchUnsupportedPreviewer(fragment.mNodeProperties);
                    }
                }
            }

            // A null view leaves the fragment with no UI, so mListView stays null and
            // onSaveInstanceState skips saving the page.
            return null;
        }

        View view = inflater.inflate(R.layout.preview_pdf_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.pdf_list_view);
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * The descriptor is opened read-only and left open for the renderer on success; it is closed
     * on each failure path so it does not leak.
     */
    private static PdfRenderer initPdfRenderer(File seekableFile) throws RenderException {
        ParcelFileDescriptor fileDescriptor;
        try {
            fileDescriptor = ParcelFileDescriptor.open(seekableFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            throw new RenderException("Attempted to open file descriptor on non-existent file at: " + seekableFile.getPath(), e);
        }

        try {
            return new PdfRenderer(fileDescriptor);
        } catch (SecurityException e) {
            closeDescriptor(fileDescriptor);
            throw new RenderException("Attempted to open PdfRenderer for file at: " + seekableFile.getPath(), e);
        } catch (IOException e) {
            closeDescriptor(fileDescriptor);
            throw new RenderException("Attempted to open PdfRenderer for file at: " + seekableFile.getPath(), e);
        }
    }

    /**
     * Close errors are only logged, so the caller still receives the RenderException.
     */
    private static void closeDescriptor(ParcelFileDescriptor fileDescriptor) {
        try {
            fileDescriptor.close();
        } catch (IOException e) {
            Log.w(TAG, "Attempted to close file descriptor", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.pdf_list_view);

        mPDFAdapter = new PDFAdapter(getActivity(), mPdfRenderer, mListView);
        mListView.setAdapter(mPDFAdapter);

        if (savedInstanceState != null) {
            // A missing key defaults to 0, which is the first page.
            int savedPageIndex = savedInstanceState.getInt("current_page_index", 0);
            mListView.setSelection(savedPageIndex);
        }
    }

    @Override
    public void onDestroy() {
        if (mPDFAdapter != null) {
            // Stops queued page renders before the renderer they use is closed below.
            mPDFAdapter.mRenderExecutor.shutdownNow();
        }

        if (mPdfRenderer != null) {
            try {
                mPdfRenderer.close();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Attempted to close PdfRenderer", e);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mListView != null) {
            // Read back in onViewCreated and passed to setSelection.
            outState.putInt("current_page_index", mListView.getFirstVisiblePosition());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        if (mListener != null) {
            mListener.toggleActionBarVisibility();
        }
    }

    /**
     * Wraps the open failures from initPdfRenderer so onCreateView handles them with one catch.
     */
    public static class RenderException extends Exception {
        public RenderException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
