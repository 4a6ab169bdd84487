/*
 * Asks the user to confirm sign-out in a MaterialDialog. The positive button turns the shown
 * dialog into an indeterminate progress view and deregisters the account named by
 * IdentityManager's MAP account preference, passing a SignOutCallback that reports through the
 * OnSignOutListener. On success the listener records metrics and clears local node and search
 * data. On failure it records a metric, dismisses and shows a generic error. The negative button
 * records a cancel and dismisses. Both reporters are fetched in onCreate, which runs before any
 * button can be pressed.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.MaterialDialog;
import com.amazon.drive.identity.IdentityManager;
import com.amazon.drive.identity.SignOutCallback;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.provider.RecentSearchProvider;
import com.amazon.drive.service.ColdBootHelperService;
import com.amazon.drive.ui.ErrorDialogFragment;

/**
 * Displays a dialog asking for user's confirmation to sign out
 */
public class SignOutDialogFragment extends DialogFragment {

	private static final String METRIC_TAG = SignOutDialogFragment.class.getSimpleName();

	private MetricsReporter mMetricsReporter;
	private BusinessMetricReporter mBusinessMetricReporter;

	public static SignOutDialogFragment newInstance() {
		return new SignOutDialogFragment();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
		mBusinessMetricReporter = ApplicationScope.getBusinessMetricReporter();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The builder yields a MaterialDialog wrapper, and the underlying AlertDialog in
		// mAlertDialog is what the fragment shows.
		return new MaterialDialog.Builder(getActivity())
				.setTitle(getString(R.string.sign_out_dialog_title))
				.setMessage(getString(R.string.sign_out_dialog_message))
				.setPositiveButton(getString(R.string.sign_out_positive_button),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// getDialog() returns the AlertDialog built in onCreateDialog, so
								// the cast holds, and the progress view replaces the confirmation
								// in the same window instead of opening a new one.
								MaterialDialog materialDialog = new MaterialDialog((AlertDialog)getDialog());
								materialDialog.setProgressEnabled();
								materialDialog.setProgressIndeterminate();
								// The progress text view can be absent, in which case only the
								// indeterminate indicator is shown.
								if (materialDialog.mProgressTextView != null) {
									materialDialog.mProgressTextView.setText(R.string.sign_out_dialog_progress);
								}
								IdentityManager identityManager = ApplicationScope.getIdentityManager();
								// The activity is captured at click time and handed to
								// SignOutCallback along with the listener.
								Activity activity = getActivity();
								IdentityManager.OnSignOutListener signOutListener =
										new IdentityManager.OnSignOutListener() {
											@Override
											public void onSignOutSuccess() {
												mMetricsReporter.recordCount(
														METRIC_TAG, Metric.SIGN_OUT_SUCCESS, 1);
												mBusinessMetricReporter.recordEvent(
														METRIC_TAG, BusinessMetric.SignOutSuccess);
												// Local state left by the signed-out account is
												// cleared: the cold-boot node listing and the recent
												// search history.
												ColdBootHelperService.clearListedNodes();
												RecentSearchProvider.clearHistory();
											}

											@Override
											public void onSignOutFailure() {
												mMetricsReporter.recordCount(
														METRIC_TAG, Metric.SIGN_OUT_FAILURE, 1);
												// The screen closed while signing out: no dialog is left
												// to update.
												if (getActivity() == null) {
													return;
												}
												dismiss();
												ErrorDialogFragment.newGenericErrorInstance()
														.show(getActivity().getFragmentManager());
											}
										};
								String mapAccountSharedPref = identityManager.getMAPAccountSharedPref();
								// Deregistration runs only when an account value is stored in the
								// MAP account preference.
								if (mapAccountSharedPref != null) {
									identityManager.mMAPAccountManager.deregisterAccount(mapAccountSharedPref,
											new SignOutCallback(identityManager, signOutListener, activity));
								}
							}
						})
				.setNegativeButton(R.string.sign_out_negative_button,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMetricsReporter.recordCount(
										METRIC_TAG, Metric.SIGN_OUT_CANCELLED, 1);
								mBusinessMetricReporter.recordEvent(
										METRIC_TAG, BusinessMetric.SignOutCancelled);
								// Closes the dialog after the cancel has been recorded in both
								// reporters.
								dismiss();
							}
						})
				.create()
				.mAlertDialog;
	}
}
