/*
 * Renders a local PDF file as a scrolling list of pages with the platform PdfRenderer, on API 21
 * and later. onCreate turns the URI string in the arguments into a File, and onCreateView opens a
 * fresh renderer each time the view is built, releasing any earlier adapter and renderer first.
 * onViewCreated wraps the renderer in a page adapter and restores the first visible page saved by
 * onSaveInstanceState. onDestroy destroys the adapter before closing the renderer. If the file
 * cannot be opened, the host, cast to PreviewActivity, is asked to show its unsupported previewer
 * and no view is returned. Item clicks toggle the host's action bar.
 */
package com.amazon.drive.fragment;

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
import com.amazon.drive.ui.PDFAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The annotation only affects lint; the runtime version check is in onAttach.
 */
@TargetApi(21)
public class PreviewPDFFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Wraps a failure to open the file or to build the renderer, keeping the cause, so
     * onCreateView can handle every open failure in one catch.
     */
    public static class RenderException extends Exception {
        public RenderException(String s, Throwable throwable) {
            super(s, throwable);
        }
    }

    private static final String TAG = PreviewPDFFragment.class.toString();
    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";
    public static final String PDF_FRAGMENT_URI = "uri";

    private PdfRenderer mPdfRenderer;
    private PDFAdapter mPDFAdapter;
    private ListView mListView;
    private File mFile;
    HideableActionBarHolder mListener;

    public static PreviewPDFFragment newInstance(final Uri uri) {
        final PreviewPDFFragment fragment = new PreviewPDFFragment();
        final Bundle args = new Bundle();
        // Stored as a string and parsed back in onCreate.
        args.putString(PDF_FRAGMENT_URI, uri.toString());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (HideableActionBarHolder) activity;
        // Runs after the holder cast, so on releases before API 21 attaching always throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new UnsupportedOperationException("Only available in Lollipop and greater. You shouldn't be here. Go home and turn on the lint.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getArguments().getString(PDF_FRAGMENT_URI);
        if (uri == null) {
            throw new IllegalArgumentException("File path must be included in arguments for preview.");
        }
        mFile = new File(Uri.parse(uri).getPath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The view can be rebuilt while this fragment instance lives on, so the old adapter
            // and renderer are released before a new renderer opens the file again.
            if (mPDFAdapter != null) {
                mPDFAdapter.onDestroy();
                mPDFAdapter = null;
            }
            closePdfRenderer();
            // Nulling the field before reopening means a failed open leaves no already-closed
            // renderer for onDestroy to close again.
            mPdfRenderer = null;
            mPdfRenderer = initPdfRenderer(mFile);
        } catch (RenderException e ) {
            Log.w(TAG, "#onCreateView: exception in #initPdfRenderer", e);
            ((PreviewActivity) getActivity()).launchUnsupportedPreviewer();
            // With a null view the framework does not call onViewCreated, so no adapter is built
            // over a missing renderer.
            return null;
        }

        View v = inflater.inflate(R.layout.preview_pdf_fragment, container, false);
        ListView listView = (ListView) v.findViewById(R.id.pdf_list_view);
        listView.setOnItemClickListener(this);

        return v;
    }

    private PdfRenderer initPdfRenderer(final File seekableFile) throws RenderException {
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            // Opened read-only; a missing file becomes a RenderException carrying the path.
            parcelFileDescriptor = ParcelFileDescriptor.open(seekableFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            throw new RenderException("Attempted to open file descriptor on non-existent file at: " +
                    seekableFile.getPath(), e);
        }
        try {
            // On success the renderer owns the descriptor and closes it when the renderer is
            // closed; each failure path closes it here so it is not left open.
            return new PdfRenderer(parcelFileDescriptor);
        } catch (SecurityException e) {
            closeDescriptor(parcelFileDescriptor);
            throw new RenderException("Attempted to open PdfRenderer for file at: " +
                    seekableFile.getPath(), e);
        } catch (IOException e) {
            closeDescriptor(parcelFileDescriptor);
            throw new RenderException("Attempted to open PdfRenderer for file at: " +
                    seekableFile.getPath(), e);
        }
    }

    /**
     * A failed close is only logged, so the RenderException thrown by the caller still carries the
     * original cause.
     */
    private static void closeDescriptor(final ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException e) {
            Log.w(TAG, "Attempted to close file descriptor", e);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.pdf_list_view);
        // Reached only after onCreateView returned a view, which happens only when the renderer
        // opened, so the adapter never gets a null renderer from this path.
        mPDFAdapter = new PDFAdapter(getActivity(), mPdfRenderer, mListView);
        mListView.setAdapter(mPDFAdapter);
        if (savedInstanceState != null) {
            // Restores the page saved in onSaveInstanceState, falling back to the first page when
            // the key is absent.
            int currentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
            mListView.setSelection(currentPage);
        }
    }

    @Override
    public void onDestroy() {
        if (mPDFAdapter != null) {
            // The adapter is destroyed before the renderer is closed, since the adapter was built
            // around that renderer.
            mPDFAdapter.onDestroy();
        }
        closePdfRenderer();
        super.onDestroy();
    }

    private void closePdfRenderer() {
        if (mPdfRenderer != null) {
            try {
                // PdfRenderer.close throws IllegalStateException if the renderer is already
                // closed; that is logged instead of being allowed to escape from onDestroy or
                // onCreateView.
                mPdfRenderer.close();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Attempted to close PdfRenderer", e);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mListView != null) {
            // Saves the index of the first visible page, which onViewCreated passes to
            // setSelection; nothing is saved when no list view exists.
            outState.putInt(STATE_CURRENT_PAGE_INDEX, mListView.getFirstVisiblePosition());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Any tapped page toggles the action bar; the null check covers clicks that arrive after
        // onDetach.
        if (mListener != null) {
            mListener.toggleActionBarVisibility();
        }
    }
}
