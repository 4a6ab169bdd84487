/*
 * A Fragment that shows a two-line readout of frame rate and jitter, and also acts as an FpsMeter
 * by passing each query to an FpsCalculator it owns. Attributes captured at inflation supply an
 * optional time window and label prefixes. onCreateView builds the text views, the calculator and
 * a listener that writes formatted values into those views. onResume starts the calculator and
 * onPause stops it, so the meter methods and lifecycle hooks rely on onCreateView having created
 * mFpsCalculator first.
 */
package com.amazon.boombox.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.boombox.Attributes;
import com.amazon.boombox.util.FpsCalculator;
import com.amazon.boombox.util.FpsMeter;

public class FpsFragment
        extends Fragment
        implements FpsMeter {
    private static final String DEFAULT_FPS_TEXT = "Fps: ";
    private static final String DEFAULT_JITTER_TEXT = "Jitter: ";
    private static final String FPS_FORMAT = "%.0f";
    private static final String JITTER_FORMAT = "%d";

    /**
     * Set by onInflate and left null when the fragment is created in code, in which case default
     * labels and plain views are used.
     */
    private AttributeSet attributeSet = null;
    private TextView mFpsView;
    private TextView mJitterView;
    private String mFpsFormat;
    private String mJitterFormat;
    private FpsCalculator mFpsCalculator;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        this.attributeSet = attrs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String timeWindowString = null;
        String fpsFormatString = null;
        String jitterFormatString = null;

        if (this.attributeSet != null) {
            timeWindowString = this.attributeSet.getAttributeValue(Attributes.PACKAGE_NAME, Attributes.TIME_WINDOW);
            fpsFormatString = this.attributeSet.getAttributeValue(Attributes.PACKAGE_NAME, Attributes.FPS_TEXT);
            jitterFormatString = this.attributeSet.getAttributeValue(Attributes.PACKAGE_NAME, Attributes.JITTER_TEXT);
        }

        if (fpsFormatString == null) {
            fpsFormatString = DEFAULT_FPS_TEXT;
        }
        // With the default label this becomes "Fps: %.0f", so a reading of 59.6 is shown as "Fps:
        // 60".
        this.mFpsFormat = fpsFormatString + FPS_FORMAT;
        if (jitterFormatString == null) {
            jitterFormatString = DEFAULT_JITTER_TEXT;
        }
        this.mJitterFormat = jitterFormatString + JITTER_FORMAT;

        LinearLayout linearLayout = createLinearLayout();
        // Each view first shows its bare label until the first callback fills in a value.
        this.mFpsView = createTextView(fpsFormatString);
        linearLayout.addView(this.mFpsView);
        this.mJitterView = createTextView(jitterFormatString);
        linearLayout.addView(this.mJitterView);

        long timeWindow = FpsCalculator.DEFAULT_TIME_WINDOW;
        // A missing or unparsable value, such as "1s", falls back to the 1000 ms default; trim
        // lets surrounding whitespace through.
        if (timeWindowString != null) {
            try {
                timeWindow = Long.parseLong(timeWindowString.trim());
            } catch (NumberFormatException e) {
                timeWindow = FpsCalculator.DEFAULT_TIME_WINDOW;
            }
        }
        // This constructor uses the main looper, so callbacks arrive on the UI thread and can set
        // the text views directly.
        this.mFpsCalculator = new FpsCalculator(timeWindow);
        this.mFpsCalculator.addListener(new Callback());

        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start resets the calculator's previous timestamp and reposts its runnable, so the paused
        // interval is not counted as one long frame.
        this.mFpsCalculator.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop only marks the runnable suspended, which then stops reposting itself on its next
        // run.
        this.mFpsCalculator.stop();
    }

    private LinearLayout createLinearLayout() {
        Context c = this.getActivity();
        // The fragment tag's attributes are also passed to each view, so standard view attributes
        // written on that tag apply to them.
        return this.attributeSet != null
                ? new LinearLayout(c, this.attributeSet)
                : new LinearLayout(c);
    }

    private TextView createTextView(String defaultText) {
        Context c = this.getActivity();
        TextView textView = this.attributeSet != null
                ? new TextView(c, this.attributeSet)
                : new TextView(c);
        // Weight 1 on both text views splits the layout's spare space equally between them.
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        textView.setText(defaultText);
        return textView;
    }

    @Override
    public float getFps() {
        return this.mFpsCalculator.getFps();
    }

    @Override
    public long getMaxJitter() {
        return this.mFpsCalculator.getMaxJitter();
    }

    @Override
    public void addListener(FpsListener listener) {
        this.mFpsCalculator.addListener(listener);
    }

    @Override
    public void removeListener(FpsListener listener) {
        this.mFpsCalculator.removeListener(listener);
    }

    private class Callback implements FpsListener {
        private long mPreviousFpsUpdate = 0;
        private float mLastFps = 0;
        private float mLastJitter = 0;

        @Override
        public void onChange(FpsMeter meter) {
            final long t = System.currentTimeMillis();
            // Refresh the FPS text at most once per second.
            if (t - this.mPreviousFpsUpdate >= 1000L) {
                final float f = meter.getFps();
                // The timestamp only advances when the text actually changes, so after an
                // unchanged reading the next different value is shown on the following callback
                // instead of a second later.
                if (f != this.mLastFps) {
                    FpsFragment.this.mFpsView.setText(String.format(FpsFragment.this.mFpsFormat, f));
                    this.mPreviousFpsUpdate = t;
                    this.mLastFps = f;
                }
            }

            // Jitter is not throttled: it is redrawn on every callback where the value differs
            // from the last one shown.
            final long j = meter.getMaxJitter();
            if (j != this.mLastJitter) {
                FpsFragment.this.mJitterView.setText(String.format(FpsFragment.this.mJitterFormat, j));
                this.mLastJitter = j;
            }
        }
    }
}
