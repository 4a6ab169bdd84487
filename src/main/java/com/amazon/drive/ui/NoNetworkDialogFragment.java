/*
 * A dialog telling the user there is no network. OK notifies an optional callback and dismisses;
 * the settings button opens system settings and leaves the dialog open. The static
 * createAndShowIfNoNetwork helpers show it only when NetworkConnectivityUtil reports no
 * connection, and return whether they showed it.
 */
package com.amazon.drive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.amazon.drive.R;
import com.amazon.drive.dialogs.MaterialDialog;
import com.amazon.drive.util.NetworkConnectivityUtil;

public class NoNetworkDialogFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = NoNetworkDialogFragment.class.getSimpleName();

    /**
     * Set only by show(fragmentManager, listener) and not kept in the arguments, so a re-created
     * fragment has no listener.
     */
    private ButtonClickCallbackListener mListener;

    public static NoNetworkDialogFragment newInstance() {
        return new NoNetworkDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
            .setMessage(R.string.no_internet_dialog_message)
            .setPositiveButton(R.string.ok_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog may have been shown without a callback.
                    if (mListener != null) {
                        mListener.onOKButtonClick();
                    }
                    dismiss();
                }
            })
            .setNegativeButton(R.string.settings_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    // No dismiss here, so the dialog is still up when the user comes back from
                    // settings.
                    startActivity(intent);
                }
            })
            .create()
            .mAlertDialog;
    }

    public final void show(FragmentManager fragmentManager) {
        // Every show uses the same tag, so the fragment can be found again with findFragmentByTag.
        show(fragmentManager, FRAGMENT_TAG);
    }

    public interface ButtonClickCallbackListener {

        void onOKButtonClick();
    }

    public final void show(FragmentManager fragmentManager, ButtonClickCallbackListener listener) {
        mListener = listener;
        show(fragmentManager, FRAGMENT_TAG);
    }

    /**
     * Returns true when the dialog was shown, so the caller can skip its network work.
     */
    public static boolean createAndShowIfNoNetwork(Activity activity) {
        boolean result = false;
        if (!NetworkConnectivityUtil.isConnected(activity)) {
            new NoNetworkDialogFragment().show(activity.getFragmentManager(), FRAGMENT_TAG);
            result = true;
        }
        return result;
    }

    public static boolean createAndShowIfNoNetwork(Activity activity, ButtonClickCallbackListener listener) {
        boolean result = false;
        if (!NetworkConnectivityUtil.isConnected(activity)) {
            new NoNetworkDialogFragment().show(activity.getFragmentManager(), listener);
            result = true;
        }
        return result;
    }
}
