/*
 * Error dialog fragment whose title, message and OK label are string resource ids stored in its
 * arguments and resolved when the dialog is created. Pressing OK notifies an optional
 * ButtonClickCallbackListener and then dismisses; every dismissal is forwarded to an optional
 * OnDismissListener. The show overloads record a metric count only for the generic variant, then
 * delegate to the framework show with a fixed tag.
 */
package com.amazon.drive.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.MaterialDialog;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;

public class ErrorDialogFragment extends DialogFragment {
    private static final String FRAGMENT_TAG = ErrorDialogFragment.class.getSimpleName();

    /**
     * Interface to be implemented by the creators of this Dialog.
     */
    public interface ButtonClickCallbackListener {
        void onOKButtonClick();
    }

    public DialogInterface.OnDismissListener mDismissListener;
    private static final String METRIC_SOURCE = ErrorDialogFragment.class.getSimpleName();

    /**
     * Set through show(FragmentManager, ButtonClickCallbackListener) and held only in this
     * instance, not in the arguments.
     */
    ButtonClickCallbackListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = this.getArguments();
        final MaterialDialog onClickDialog = new MaterialDialog.Builder(getActivity())
                .setTitle(getString(arguments.getInt("title")))
                .setMessage(getString(arguments.getInt("message")))
                .setPositiveButton(getString(arguments.getInt("ok")), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the dialog was shown through the one-argument show, in which case OK
                // only dismisses.
                if (ErrorDialogFragment.this.mListener != null) {
                    ErrorDialogFragment.this.mListener.onOKButtonClick();
                }
                ErrorDialogFragment.this.dismiss();
            }
        })
        .create();

        // The fragment hosts the AlertDialog that MaterialDialog builds, not the MaterialDialog
        // itself.
        return onClickDialog.mAlertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }


    public final void show(FragmentManager fragmentManager) {
        // A fragment without arguments counts as non-generic, so no metric is recorded for it.
        boolean isGeneric = false;
        final Bundle arguments = getArguments();
        if (arguments != null) {
            isGeneric = arguments.getBoolean("is_generic", false);
        }

        if (isGeneric) {
            // Each show of a generic dialog adds one to GENERIC_ERROR_DIALOG_SHOWN.
            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRIC_SOURCE, Metric.GENERIC_ERROR_DIALOG_SHOWN, 1L);
        }

        this.show(fragmentManager, FRAGMENT_TAG);
    }

    public final void show(FragmentManager fragmentManager, ButtonClickCallbackListener listener) {
        mListener = listener;

        this.show(fragmentManager);
    }

    /**
     * Creates an error dialog with only generic title and message
     * @return a fragment to show generic error dialog
     */
    public static ErrorDialogFragment newGenericErrorInstance() {
        final ErrorDialogFragment fragment = newInstance(R.string.error_dialog_title, R.string.error_dialog_message);
        final Bundle arguments = fragment.getArguments();
        // getArguments returns the Bundle that newInstance passed to setArguments, so adding the
        // flag here marks this same fragment as generic.
        arguments.putBoolean("is_generic", true);

        return fragment;
    }

    /**
     * Creates an error dialog
     * @param titleResource the title to be set for this dialog
     * @param messageResource the message to be set for this dialog
     * @return a fragment to show a dialog having the provided text elements
     */
    public static ErrorDialogFragment newInstance(final int titleResource, final int messageResource) {
        // Only resource ids are stored; getString resolves them later in onCreateDialog, and OK
        // always uses R.string.ok_button.
        final Bundle arguments = new Bundle();
        arguments.putInt("message", messageResource);
        arguments.putInt("ok", R.string.ok_button);
        arguments.putInt("title", titleResource);

        final ErrorDialogFragment errorDialog = new ErrorDialogFragment();
        errorDialog.setArguments(arguments);
        return errorDialog;
    }
}
