/*
 * A dialog with a message, a progress bar and a cancel button. Its fields are filled in through
 * the Builder by ProgressButtonDialogFragment before onCreate inflates the layout and binds them
 * to the views.
 */
package com.amazon.drive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.drive.R;

public final class ProgressButtonDialog
  extends AppCompatDialog
{
  /**
   * Reset in onCreate, so the first progress update after the views are built sets the bar's
   * maximum.
   */
  boolean isProgressMaxSet;
  View.OnClickListener mListener;
  TextView mMessageView;
  ProgressBar mProgressBarView;
  String message;
  int totalNumber = 0;
  
  private ProgressButtonDialog(Context context)
  {
    super(context);
  }
  
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.progress_button_dialog);
    Button cancelButton = (Button)findViewById(R.id.cancel_button);
    if (cancelButton != null) {
      // With no click listener the cancel button is shown but disabled.
      if (mListener == null) {
        cancelButton.setEnabled(false);
      } else {
        cancelButton.setOnClickListener(mListener);
      }
    }
    mMessageView = ((TextView)findViewById(R.id.progress_message));
    if (mMessageView != null) {
      mMessageView.setText(message);
    }
    mProgressBarView = ((ProgressBar)findViewById(R.id.progress_bar));
    isProgressMaxSet = false;
  }
  
  public static final class Builder
  {
    ProgressButtonDialog mProgressButtonDialog;
    
    public Builder(Context context)
    {
      mProgressButtonDialog = new ProgressButtonDialog(context);
    }
  }
}
