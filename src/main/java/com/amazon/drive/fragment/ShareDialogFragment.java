/*
 * Shows a choice dialog for sharing one node, either as a public link, which opens
 * PublicURLShareDialogFragment, or as an attachment, which records a metric and adds an
 * OpenWithFragment for Intent.ACTION_SEND. The attachment choice is offered only when
 * DeviceUtil.IS_AMAZON_DEVICE is false. The node id travels through the fragment arguments set in
 * newInstance and read in onCreate, so it is in place before either choice can be clicked.
 */
package com.amazon.drive.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.SimpleChoiceDialog;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.util.DeviceUtil;

import java.util.ArrayList;

public class ShareDialogFragment extends DialogFragment {
	@NonNull
	static final String METRICS_SOURCE_NAME = ShareDialogFragment.class.getSimpleName();
	private static final String EXTRA_NODE_ID = "node_id";
	String mNodeId;

	public static ShareDialogFragment newInstance(String nodeId) {
		ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_NODE_ID, nodeId);
		shareDialogFragment.setArguments(bundle);
		return shareDialogFragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null if the fragment was not made through newInstance, and this line
		// would then throw.
		mNodeId = getArguments().getString(EXTRA_NODE_ID);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity());
		dialog.mTitle = getString(R.string.share_type_dialog_title);
		dialog.addAutoDismissingChoice(getString(R.string.share_type_dialog_as_link), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialogInterface, final int i) {
				// PublicURLShareDialogFragment takes a list of ids, so the single node is wrapped
				// in a list of one.
				ArrayList<String> shareList = new ArrayList<>();
				shareList.add(mNodeId);
				PublicURLShareDialogFragment.newInstance(shareList).show(getFragmentManager(), null);
			}
		});

		if (!DeviceUtil.IS_AMAZON_DEVICE) {
			dialog.addAutoDismissingChoice(getString(R.string.share_type_dialog_as_attachment), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInterface, final int i) {
					MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(
							METRICS_SOURCE_NAME, Metric.SHARE_AS_ATTACHMENT, 1L);
					OpenWithFragment openWithFragment = OpenWithFragment.newInstance(mNodeId, Intent.ACTION_SEND);
					// The fragment is added with no container view and no tag.
					getFragmentManager().beginTransaction().add(openWithFragment, null).commit();
				}
			});
		}

		return dialog;
	}
}
