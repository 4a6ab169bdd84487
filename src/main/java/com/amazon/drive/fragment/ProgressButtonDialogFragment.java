/*
 * Wraps ProgressButtonDialog in a non-cancelable DialogFragment. The message and total count
 * travel in the arguments, are copied onto the dialog in onCreateDialog, and updateProgressNumber
 * later drives the bar and the count text.
 */
package com.amazon.drive.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

public final class ProgressButtonDialogFragment
  extends DialogFragment
{
  private View.OnClickListener mListener;
  
  public static ProgressButtonDialogFragment newInstance(String message, int totalNumber, View.OnClickListener listener)
  {
    Bundle args = new Bundle();
    args.putInt("key_total_number", totalNumber);
    args.putString("key_title", null);
    args.putString("key_message", message);
    ProgressButtonDialogFragment fragment = new ProgressButtonDialogFragment();
    fragment.setArguments(args);
    // Back presses and outside touches do not close the dialog, so the cancel button is the only
    // way the user can close it.
    fragment.setCancelable(false);
    // The listener is kept only in a field, not in the arguments, so a fragment rebuilt from its
    // arguments alone creates a dialog whose cancel button is disabled.
    fragment.mListener = listener;
    return fragment;
  }
  
  public final Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Bundle arguments = getArguments();
    ProgressButtonDialog.Builder builder = new ProgressButtonDialog.Builder(getActivity());
    int totalNumber = arguments.getInt("key_total_number");
    builder.mProgressButtonDialog.totalNumber = totalNumber;
    String message = arguments.getString("key_message");
    builder.mProgressButtonDialog.message = message;
    View.OnClickListener listener = mListener;
    builder.mProgressButtonDialog.mListener = listener;
    return builder.mProgressButtonDialog;
  }
  
  public final void updateProgressNumber(int number)
  {
    ProgressButtonDialog dialog = (ProgressButtonDialog)getDialog();
    if ((dialog != null) && (dialog.mProgressBarView != null))
    {
      // On the first update the bar switches from indeterminate to a fixed maximum of totalNumber.
      if (!dialog.isProgressMaxSet)
      {
        dialog.mProgressBarView.setMax(dialog.totalNumber);
        dialog.mProgressBarView.setIndeterminate(false);
        dialog.isProgressMaxSet = true;
      }
      dialog.mProgressBarView.setProgress(number);
      // With message "Uploading", number 3 and total 10, the text becomes "Uploading (3/10)".
      dialog.mMessageView.setText(dialog.message + " (" + number + "/" + dialog.totalNumber + ")");
    }
  }
}
