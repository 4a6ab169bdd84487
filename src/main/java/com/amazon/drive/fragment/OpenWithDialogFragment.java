/*
 * Shows an indeterminate-free, non-cancelable progress dialog with the open-with title, always
 * under one fixed tag, so getInstance can find the instance that is showing. Cancel and dismiss
 * events are passed on to optional listeners set directly on the package-private fields.
 */
package com.amazon.drive.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amazon.drive.R;
import com.amazon.drive.dialogs.ProgressDialog;

public class OpenWithDialogFragment extends DialogFragment {

    private static final String FRAGMENT_TAG = OpenWithDialogFragment.class.getSimpleName();

    DialogInterface.OnCancelListener mOnCancelListener;
    DialogInterface.OnDismissListener mOnDismissListener;

    public static OpenWithDialogFragment newInstance() {
        return new OpenWithDialogFragment();
    }

    public static OpenWithDialogFragment getInstance(FragmentManager fragmentManager) {
        // Returns null when no fragment is registered under the tag, i.e. when none was shown
        // through show(FragmentManager).
        return (OpenWithDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ProgressDialog.Builder builder = new ProgressDialog.Builder(getActivity());
        builder.mCancelable = false;
        builder.mIndeterminate = false;
        builder.setMessage(R.string.open_with_dialog_title);
        return builder.create();
    }

    public final void show(final FragmentManager fragmentManager) {
        // Using the fixed tag here is what makes getInstance able to find this dialog later.
        show(fragmentManager, FRAGMENT_TAG);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
