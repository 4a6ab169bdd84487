/*
 * Shows a lenticular image preview of one node. The factory stores the URI and the node name in
 * the arguments, and onCreate records a metric and reads them back. onCreateView binds a
 * controller from the library factory to the inflated view and then gives the view its URI. The
 * controller is started in onResume and stopped in onPause, and it is dropped with the view.
 * Clicks on the view toggle the action bar of the host activity, which must implement the holder
 * interface.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.boombox.widget.LenticularView;
import com.amazon.boombox.widget.controller.LenticularViewController;
import com.amazon.boombox.widget.controller.LenticularViewControllerFactory;
import com.amazon.drive.R;
import com.amazon.drive.activity.PreviewActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;

public class PreviewLenticularFragment extends Fragment implements View.OnClickListener {

    public static final String LENTICULAR_FRAGMENT_URI = "uri";
    public static final String LENTICULAR_FRAGMENT_NODE_NAME = "node_name";
    private static final String METRICS_SOURCE_NAME = PreviewLenticularFragment.class.getSimpleName();

    private HideableActionBarHolder mListener;
    private Uri mUri;
    private String mNodeName;

    private LenticularViewController mLenticularViewController;

    public static PreviewLenticularFragment newInstance(Uri uri, PreviewActivity.NodeProperties nodeProperties) {
        final PreviewLenticularFragment fragment = new PreviewLenticularFragment();
        final Bundle args = new Bundle();
        args.putParcelable(LENTICULAR_FRAGMENT_URI, uri);
        args.putString(LENTICULAR_FRAGMENT_NODE_NAME, nodeProperties.nodeName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // An unchecked cast, so a host without the holder interface throws here, as soon as the
        // fragment attaches.
        mListener = (HideableActionBarHolder) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Record the initialization of the lenticular preview
        ApplicationScope.getMetricsReporter().recordEvent(METRICS_SOURCE_NAME, Metric.PREVIEW_LENTICULAR);

        final Bundle args = getArguments();
        mUri = args.getParcelable(LENTICULAR_FRAGMENT_URI);
        // A missing URI stops creation, so the view is never built empty.
        if (mUri == null) {
            throw new IllegalArgumentException("Uri must be included in arguments for preview.");
        }
        mNodeName = args.getString(LENTICULAR_FRAGMENT_NODE_NAME);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final LenticularView view = (LenticularView) inflater.inflate(
                R.layout.fragment_preview_lenticular, container, false);

        view.setContentDescription(mNodeName);
        view.setOnClickListener(this);

        // Built from the application context rather than the activity; a fresh controller is
        // created each time the view is inflated.
        mLenticularViewController = LenticularViewControllerFactory.getDefaultController(getActivity()
                .getApplicationContext());

        // The controller is bound to the view before the view receives its URI.
        mLenticularViewController.setView(view);
        view.setUri(mUri);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared together with the view; the next onCreateView creates a new one before the
        // fragment resumes again.
        mLenticularViewController = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having run first, which the fragment lifecycle does before
        // onResume; started here and stopped in onPause.
        mLenticularViewController.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLenticularViewController.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(final View v) {
        // Guards against clicks that arrive after onDetach has cleared the holder.
        if (mListener != null) {
            mListener.toggleActionBarVisibility();
        }
    }
}
