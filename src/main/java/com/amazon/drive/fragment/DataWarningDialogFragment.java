package com.amazon.drive.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.MaterialDialog;
import com.amazon.drive.util.NetworkConnectivityUtil;

/**
 * Asks for confirmation before a large transfer over mobile data. Callers report the choice
 * through DataWarningDialogCallback.
 */
public final class DataWarningDialogFragment extends DialogFragment {

    /**
     * Returns false when there is no active network or it is not connected. Only a connected
     * TYPE_MOBILE network with more than 50 × 1024 × 1024 = 52,428,800 bytes warns; exactly
     * 52,428,800 does not.
     */
    public static boolean needsDataWarning(final long sizeInBytes) {
        NetworkInfo active = NetworkConnectivityUtil.getActiveNetworkInfo(ApplicationScope.mContext);
        boolean activeOnMobileData = (active != null
                && active.isConnected()
                && active.getType() == ConnectivityManager.TYPE_MOBILE);
        // Warn for transfers larger than 50 MB
        return activeOnMobileData && sizeInBytes > 52428800L;
    }

    /**
     * Opens system settings, notifies the callback, then dismisses. The transfer is neither
     * continued nor cancelled through the other callbacks.
     */
    private View.OnClickListener mSettingsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            if (mCallback != null) {
                mCallback.onSettingsClick();
            }
            DataWarningDialogFragment.this.dismiss();
        }
    };

    /**
     * This is not stored in the arguments, so a recreated instance starts with null here. Every
     * use checks for null first.
     */
    DataWarningDialogCallback mCallback;

    /**
     * Callbacks for the different options of data warning dialog.
     */
    public interface DataWarningDialogCallback {
        /**
         * Callback for when the continue button is clicked.
         */
        void onContinueClick();

        /**
         * Callback for when the settings button is clicked.
         */
        void onSettingsClick();

        /**
         * Callback for when the cancel button is clicked.
         */
        void onCancelClick();
    }

    /**
     * Creates a new Dialog Fragment and returns it.
     *
     * @return The created DataWarningDialogFragment.
     */
    public static DataWarningDialogFragment newInstance() {
        return new DataWarningDialogFragment();
    }

    /**
     * Gets the current instance of the DataWarningDialogFragment if it is active.
     *
     * @param manager The manager used for getting the instance. FragmentManager should be invoked from an actively
     *                attached parent.
     * @return The current instance of the DataWarningDialogFragment or null if it does not exist.
     */
    public static DataWarningDialogFragment getInstance(final FragmentManager manager) {
        // Finds the dialog only if it was shown with the tag "DATA_WARNING_DIALOG". Otherwise it
        // returns null.
        return (DataWarningDialogFragment) manager.findFragmentByTag("DATA_WARNING_DIALOG");
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogBody = inflater.inflate(R.layout.data_warning_dialog_fragment, null);

        // The settings option is a button inside the custom body, not one of the dialog's own
        // buttons.
        Button settingsButton = (Button) dialogBody.findViewById(R.id.data_warning_settings_button);
        settingsButton.setOnClickListener(mSettingsButtonListener);

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .setTitle(R.string.data_warning_dialog_title)
                .setPositiveButton(R.string.data_warning_dialog_continue, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (mCallback != null) {
                            mCallback.onContinueClick();
                        }
                        DataWarningDialogFragment.this.dismiss();
                    }
                }).setNegativeButton(R.string.data_warning_dialog_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (mCallback != null) {
                            mCallback.onCancelClick();
                        }
                        DataWarningDialogFragment.this.dismiss();
                    }
                }).setView(dialogBody).create();
        AlertDialog alertDialog = dialog.mAlertDialog;
        // Back can still cancel the dialog, and no callback is invoked in that case.
        alertDialog.setCanceledOnTouchOutside(false); // Disable cancel on touch outside
        return alertDialog;
    }
}
