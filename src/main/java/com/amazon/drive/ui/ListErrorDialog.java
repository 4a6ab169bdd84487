/*
 * A dialog shown when a cold boot listing fails, offering retry or giving up. newInstance stores
 * the parent node id and result receiver in the fragment arguments, and onCreate reads them back,
 * so they survive re-creation of the fragment. Retry starts the listing again through
 * ColdBootHelperService with the same receiver. Giving up reports result code 2 to that receiver
 * directly.
 */
package com.amazon.drive.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.amazon.drive.R;
import com.amazon.drive.dialogs.MaterialDialog;
import com.amazon.drive.service.ColdBootHelperService;
import com.amazon.drive.service.ListNodeResultReceiver;

/**
 * {@link android.app.DialogFragment} that lets the user retry listing
 * when a Cold Boot List fails.
 */
public final class ListErrorDialog extends DialogFragment {
    private String mParentNodeId;
    private ListNodeResultReceiver mResultReceiver;

    public static ListErrorDialog newInstance(String parentNodeId, ListNodeResultReceiver resultReceiver) {
        final Bundle args = new Bundle();
        // A null id is simply not stored, and onCreate's default of null restores it as null.
        if (parentNodeId != null) {
            args.putString("parent_node", parentNodeId);
        }
        args.putParcelable("result_receiver", resultReceiver);
        ListErrorDialog dialog = new ListErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mParentNodeId = args.getString("parent_node", null);
        mResultReceiver = (ListNodeResultReceiver) args.getParcelable("result_receiver");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final Context context = getActivity();
        // The activity is captured once as the context for the strings and for starting the
        // service. The fragment is given the underlying mAlertDialog.
        return new MaterialDialog.Builder(context)
                .setTitle(context.getString(R.string.cold_boot_list_failure))
                .setMessage(context.getString(R.string.cold_boot_list_failure_message))
                .setPositiveButton(context.getString(R.string.cold_boot_list_failure_positive_message), new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Start a service and dismiss the dialog
                        context.startService(ColdBootHelperService.getListIntent(context, mParentNodeId, mResultReceiver));
                        dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.cold_boot_list_failure_negative_message), new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Report the failure and dismiss the dialog
                        mResultReceiver.onReceiveResult(2, null);
                        dismiss();
                    }
                })
                .create().mAlertDialog;
    }
}
