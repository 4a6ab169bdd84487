/*
 * Shows a first-use notice that must be accepted before public link sharing continues. Each time
 * its dialog is built it records a business metric. The dialog can't be cancelled, so its only
 * button is the way out: it saves the "has_shown_public_url_ftue" flag, calls mListener, then
 * dismisses. hasShown reads the same flag, so callers can skip the notice once it has been
 * accepted.
 */
package com.amazon.drive.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.MaterialDialog;
import com.amazon.drive.metric.business.BusinessMetric;

public class PublicURLSharingFTUEDialog extends DialogFragment {
    public interface OnAcceptListener {
        void onAccept();
    }

    private static final String METRIC_TAG = PublicURLSharingFTUEDialog.class.getSimpleName();

    /**
     * Package-private and set directly by the caller after newInstance; it may be null, which is
     * checked before use.
     */
    OnAcceptListener mListener;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Recorded in onCreateDialog, so the metric is counted every time the dialog is built, not
        // once per user.
        ApplicationScope.getBusinessMetricReporter().recordEvent(METRIC_TAG,
                BusinessMetric.ShareAsPublicLinkFTUE);
        // Cancel is disabled on the fragment and again on the builder below, so the positive
        // button is the only way to close the dialog.
        setCancelable(false);
        return new MaterialDialog.Builder(getActivity())
                .setMessage(R.string.public_url_sharing_ftue_dialog_message)
                .setPositiveButton(R.string.public_url_sharing_ftue_dialog_positive_text,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background, so hasShown returns true immediately
                                // afterwards.
                                ApplicationScope.getUserSpecificSharedPreferences()
                                        .edit()
                                        .putBoolean("has_shown_public_url_ftue", true)
                                        .apply();
                                if (mListener != null) {
                                    // The listener runs before dismiss(), so the caller's work
                                    // starts while this dialog is still showing.
                                    mListener.onAccept();
                                }
                                PublicURLSharingFTUEDialog.this.dismiss();
                            }
                        })
                .setCancelable(false)
                .create().mAlertDialog;
    }

    public static PublicURLSharingFTUEDialog newInstance() {
        final PublicURLSharingFTUEDialog ftueDialog = new PublicURLSharingFTUEDialog();
        return ftueDialog;
    }

    /**
     * Defaults to false when the key is absent, so a user who has never accepted the notice sees
     * it.
     */
    public static boolean hasShown() {
        return ApplicationScope.getUserSpecificSharedPreferences()
                .getBoolean("has_shown_public_url_ftue", false);
    }
}
