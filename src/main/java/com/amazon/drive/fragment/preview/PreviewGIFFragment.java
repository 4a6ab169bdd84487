/*
 * Plays a GIF from a Uri in a GifView and toggles the host's action bar when the user lifts a
 * finger on it. newInstance packs the Uri and node name, onCreate reads them back and counts a
 * PREVIEW_GIF metric, and onCreateView wires up the view. The host activity is cast to
 * HideableActionBarHolder in onAttach, so any other host fails with a ClassCastException, and the
 * reference is dropped in onDetach.
 */
package com.amazon.drive.fragment.preview;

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
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.HideableActionBarHolder;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.model.NodeProperties;

/**
 * Provides rendering and playback support for supported GIF files.
 */
public class PreviewGIFFragment extends Fragment implements View.OnTouchListener {

    private static final String ARG_URI = "uri";
    private static final String ARG_NODE_NAME = "node_name";

    private static final String METRICS_SOURCE_NAME = PreviewGIFFragment.class.getSimpleName();

    private Uri mUri;
    private String mNodeName;

    private HideableActionBarHolder mListener;

    /**
     * nodeProperties must be non-null; only its name is kept, to be used as the view's content
     * description.
     */
    public static PreviewGIFFragment newInstance(Uri uri, NodeProperties nodeProperties) {
        PreviewGIFFragment fragment = new PreviewGIFFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        args.putString(ARG_NODE_NAME, nodeProperties.nodeName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (HideableActionBarHolder) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The metric is counted before the Uri check, so a fragment that then throws is still
        // counted.
        MetricsReporter.getInstance(ApplicationScope.mContext)
                .recordCount(METRICS_SOURCE_NAME, Metric.PREVIEW_GIF, 1);

        Bundle arguments = getArguments();
        mUri = arguments.getParcelable(ARG_URI);
        // A missing Uri fails creation at once with an IllegalArgumentException.
        if (mUri == null) {
            throw new IllegalArgumentException("Uri must be included in arguments for preview.");
        }
        mNodeName = arguments.getString(ARG_NODE_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GifView gifView = (GifView) inflater.inflate(R.layout.fragment_preview_gif, container, false);
        gifView.setContentDescription(mNodeName);
        // Touches are handled on the view's first child.
        gifView.getChildAt(0).setOnTouchListener(this);
        gifView.setImageUri(mUri);
        return gifView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP toggles the action bar and is consumed; every other action returns false
        // and is left to the view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mListener.toggleActionBarVisibility();
                return true;
            default:
                return false;
        }
    }
}
