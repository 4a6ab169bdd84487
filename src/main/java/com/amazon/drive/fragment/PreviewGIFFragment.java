/*
 * Shows a GIF preview of one node. The factory packs the URI and the node name into the arguments;
 * onCreate records a preview metric and reads them back; onCreateView hands them to the inflated
 * GIF view. A finger-up on the view's first child toggles the host's action bar through the holder
 * interface. The host activity must implement that interface, since onAttach casts it.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.boombox.widget.GifView;
import com.amazon.drive.R;
import com.amazon.drive.activity.PreviewActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;

/**
 * A fragment containing a GIF view for preview.
 */
public class PreviewGIFFragment extends Fragment
    implements View.OnTouchListener {

    public static final String GIF_FRAGMENT_URI = "uri";
    public static final String GIF_FRAGMENT_NODE_NAME = "node_name";
    private static final String METRICS_SOURCE_NAME = PreviewGIFFragment.class.getSimpleName();

    private HideableActionBarHolder mListener;
    private Uri mUri;
    private String mNodeName;

    /**
     * Values travel in the arguments bundle rather than in fields, so they are available again
     * when the framework recreates the fragment.
     */
    public static PreviewGIFFragment newInstance(Uri uri, PreviewActivity.NodeProperties nodeProperties) {

        final PreviewGIFFragment fragment = new PreviewGIFFragment();
        final Bundle args = new Bundle();
        args.putParcelable(GIF_FRAGMENT_URI, uri);
        args.putString(GIF_FRAGMENT_NODE_NAME, nodeProperties.nodeName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // An unchecked cast, so a host activity that does not implement the holder throws
        // ClassCastException here.
        mListener = (HideableActionBarHolder) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Record the initialization of the GIF preview
        ApplicationScope.getMetricsReporter().recordEvent(
            METRICS_SOURCE_NAME, Metric.PREVIEW_GIF);

        final Bundle args = getArguments();
        mUri = args.getParcelable(GIF_FRAGMENT_URI);
        // A missing URI stops creation with an exception, so the view is never built without
        // something to show; a missing node name is allowed and leaves the content description
        // null.
        if (mUri == null) {
            throw new IllegalArgumentException("Uri must be included in arguments for preview.");
        }
        mNodeName = args.getString(GIF_FRAGMENT_NODE_NAME);
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {

        final GifView view = (GifView) inflater.inflate(
            R.layout.fragment_preview_gif, container, false);

        view.setContentDescription(mNodeName);
        // The touch listener goes on the GifView's first child rather than on the GifView itself,
        // which requires the inflated view to already have a child at index 0.
        view.getChildAt(0).setOnTouchListener(this);
        view.setImageUri(mUri);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        boolean handled = true;

        // Only the finger-up action toggles the action bar; every other action returns false, so
        // the child's own touch handling still runs for it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mListener.toggleActionBarVisibility();
        } else {
            handled = false;
        }

        return handled;
    }

}
