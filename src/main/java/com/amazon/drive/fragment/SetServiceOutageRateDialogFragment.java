package com.amazon.drive.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.util.DebugConfig;

/**
 * This is a dialog fragment used to set service error rates through a menu
 * item. The error rate is reflected by a fraction between 0 and 1. The higher
 * this fraction is, the more often the request will fail due to an error thrown
 * from the server side.
 */
public final class SetServiceOutageRateDialogFragment extends DialogFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView mStatusView;

    public static SetServiceOutageRateDialogFragment newInstance() {
        return new SetServiceOutageRateDialogFragment();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // inflate the layout for the fragment
        final View layout = inflater.inflate(R.layout.fragment_service_outage, container, false);

        // initialize member fields
        mStatusView = (TextView) layout.findViewById(R.id.service_outage_status);

        // set up the seek bar
        final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.service_outage_seek_bar);
        // The listener is attached before setProgress, so the initial setProgress call also runs
        // onProgressChanged. That call writes the rounded value back to DebugConfig.
        seekBar.setOnSeekBarChangeListener(this);
        // A maximum of 100 makes the progress a whole percent of SERVICE_ERROR_RATE.
        seekBar.setMax(100);

        // The value is rounded: a rate of 0.257 becomes 26, and opening the dialog then stores 0.26.
        final int probability = (int) Math.round(DebugConfig.SERVICE_ERROR_RATE * 100d);
        seekBar.setProgress(probability);
        updateStatusView(probability);

        // set up the dismiss button
        layout.findViewById(R.id.dismiss_button).setOnClickListener(this);

        return layout;
    }

    private void updateStatusView(final int progress) {
        mStatusView.setText(String.format("Current value = %d%%", progress));
    }

    @Override
    public final void onProgressChanged(
            final SeekBar seekBar, final int progress, final boolean fromUser) {
        // The rate is written on every change, whether it comes from the user or from code,
        // because fromUser is not checked.
        DebugConfig.SERVICE_ERROR_RATE = progress / 100d;
        updateStatusView(progress);
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        // do nothing but to be put here for the sake of correctness
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // do nothing but to be put here for the sake of correctness
    }

    @Override
    public final void onClick(final View v) {
        dismiss();
    }
}
