/*
 * Shows a lenticular photo from a Uri in a LenticularView driven by a controller chosen from the
 * device's sensors. newInstance packs the Uri and node name, onCreate reads them back and counts a
 * PREVIEW_LENTICULAR metric, and onCreateView builds the view and its controller. The controller
 * is started in onResume, stopped in onPause and dropped in onDestroyView, so it runs only while
 * the fragment is resumed. A click toggles the action bar of the host, which must implement
 * HideableActionBarHolder or onAttach throws a ClassCastException.
 */
package com.amazon.drive.fragment.preview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.boombox.util.DeviceCapabilities;
import com.amazon.boombox.widget.LenticularView;
import com.amazon.boombox.widget.controller.AccelerometerTrackingLenticularViewController;
import com.amazon.boombox.widget.controller.AutoPlayLenticularViewController;
import com.amazon.boombox.widget.controller.GyroscopeTrackingLenticularViewController;
import com.amazon.boombox.widget.controller.HeadTrackingLenticularViewController;
import com.amazon.boombox.widget.controller.LenticularViewController;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.HideableActionBarHolder;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.model.NodeProperties;

/**
 * Provides rendering and playback support for supported lenticular photo files. Playback uses head tracking,
 * gyroscope or accelerometer when available and auto play otherwise. Click to toggle the action bar.
 */
public class PreviewLenticularFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_URI = "uri";
    private static final String ARG_NODE_NAME = "node_name";

    private static final String METRICS_SOURCE_NAME = PreviewLenticularFragment.class.getSimpleName();

    private Uri mUri;
    private String mNodeName;

    private HideableActionBarHolder mListener;

    /**
     * Created with each view in onCreateView and null once the view is destroyed; onResume and
     * onPause call it unchecked, relying on a view existing while the fragment is resumed.
     */
    private LenticularViewController mLenticularViewController;

    /**
     * nodeProperties must be non-null; only its name is kept, to be used as the content
     * description.
     */
    public static PreviewLenticularFragment newInstance(Uri uri, NodeProperties nodeProperties) {
        PreviewLenticularFragment fragment = new PreviewLenticularFragment();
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
        // Counted before the Uri check, so a fragment that then throws is still recorded.
        MetricsReporter.getInstance(ApplicationScope.mContext)
                .recordCount(METRICS_SOURCE_NAME, Metric.PREVIEW_LENTICULAR, 1);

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
        LenticularView lenticularView =
                (LenticularView) inflater.inflate(R.layout.fragment_preview_lenticular, container, false);
        lenticularView.setContentDescription(mNodeName);
        lenticularView.setOnClickListener(this);

        Context applicationContext = getActivity().getApplicationContext();
        // Sensors are tried in a fixed order: head tracking, then gyroscope, then accelerometer,
        // with auto play when none is present. For example, a device with a gyroscope and an
        // accelerometer but no head tracking gets the gyroscope controller. The controllers
        // receive the application context rather than the activity.
        mLenticularViewController = DeviceCapabilities.supportsHeadTrackingSensor()
                ? new HeadTrackingLenticularViewController(applicationContext)
                : DeviceCapabilities.supportsGyroscopeSensor(applicationContext)
                        ? new GyroscopeTrackingLenticularViewController(applicationContext)
                        : DeviceCapabilities.supportsAccelerometorSensor(applicationContext)
                                ? new AccelerometerTrackingLenticularViewController(applicationContext)
                                : new AutoPlayLenticularViewController();

        mLenticularViewController.setView(lenticularView);
        lenticularView.setUri(mUri);

        return lenticularView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLenticularViewController = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts sensor tracking or auto play, paired with stop in onPause.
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
    public void onClick(View v) {
        // Does nothing once onDetach has cleared the listener.
        if (mListener != null) {
            mListener.toggleActionBarVisibility();
        }
    }
}
