package com.amazon.drive.fragment.preview;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.drive.R;
import com.amazon.drive.activity.PreviewActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.model.NodeProperties;
import com.amazon.drive.ui.FileIconMapper;

public class PreviewUnsupportedFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = PreviewUnsupportedFragment.class.toString();

    private static final String METRICS_SOURCE_NAME = PreviewUnsupportedFragment.class.getSimpleName();

    private String mExtension;
    private MetricsReporter mMetricsReporter;
    private PreviewActivity mPreviewActivity;

    /**
     * Factory method to create an instance of this fragment.
     * @param nodeProperties the properties of the node being previewed.
     * @return an instance of this fragment.
     */
    public static PreviewUnsupportedFragment newInstance(final NodeProperties nodeProperties) {
        final PreviewUnsupportedFragment fragment = new PreviewUnsupportedFragment();

        final Bundle args = new Bundle();
        // Only the extension is passed on; it alone picks the icon.
        args.putString("extension", nodeProperties.extension);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host leaves mPreviewActivity null, and then taps do nothing.
        if (activity instanceof PreviewActivity) {
            mPreviewActivity = (PreviewActivity) activity;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        // Counted on every onCreate, so a recreated fragment counts again.
        mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.PREVIEW_UNSUPPORTED, 1);
        mExtension = getArguments().getString("extension");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle saved) {
        // Inflated against the container without attaching, so the container supplies layout
        // params and the fragment manager adds the view.
        final View view = inflater.inflate(R.layout.preview_unsupported_fragment, container, false);
        ((ImageView) view.findViewById(R.id.preview_unsupported_icon)).setImageResource(
                FileIconMapper.getListIconResourceId(mExtension));
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a tap after detach does not reach the old activity.
        mPreviewActivity = null;
    }

    @Override
    public void onClick(View v) {
        // With a single page the tap is ignored and the action bar is left as it is.
        if (mPreviewActivity != null && mPreviewActivity.mPagerAdapter.getCount() > 1) {
            mPreviewActivity.toggleActionBarVisibility();
        }
    }
}
