/*
 * Wraps an AlertDialog built with the app's dialog theme. Builder passes title, message, view,
 * cancelable and button texts to an AlertDialog.Builder, but keeps the button click listeners
 * itself. It attaches them to the button views only when the dialog is shown, so those clicks do
 * not close the dialog. A built MaterialDialog can later swap its content for a progress layout
 * through setProgressEnabled, after which setProgressIndeterminate can change the bar's mode.
 */
package com.amazon.drive.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.drive.R;

public final class MaterialDialog {
	public final AlertDialog mAlertDialog;

    private View mProgressView;
    private ProgressBar mProgressBar;

    public TextView mProgressTextView;

    public MaterialDialog(final AlertDialog alertDialog) {
        mAlertDialog = alertDialog;
    }
    
    /**
     * Reuses a progress view already in the dialog if one is found; otherwise it inflates the
     * layout and keeps its bar and message views in the fields. Either way the view is made
     * visible and becomes the whole content of the dialog.
     */
    public void setProgressEnabled() {
        mProgressView = mAlertDialog.findViewById(R.id.material_dialog_progress);

        if(mProgressView == null) {
            // inflate progress view
            mProgressView = View.inflate(mAlertDialog.getContext(), R.layout.material_dialog_progress, null);
            mProgressBar = (ProgressBar) mProgressView.findViewById(R.id.material_progress);
            mProgressTextView = (TextView) mProgressView.findViewById(R.id.material_message);
        }

        mProgressView.setVisibility(View.VISIBLE);

        // set found or inflated view as content view
        mAlertDialog.setContentView(mProgressView);
    }

    /**
     * Only the inflate branch of setProgressEnabled assigns mProgressBar. Before that call, or
     * when the view was found rather than inflated, this does nothing.
     */
    public void setProgressIndeterminate() {
        if(mProgressBar != null) {
            mProgressBar.setIndeterminate(true);
        }
    }

    public static final class Builder {
        @NonNull private final AlertDialog.Builder mAlertDialogBuilder;

        /**
         * Kept here as well as in the platform builder so that create can apply the same flag to
         * touch-outside cancellation.
         */
        private boolean mCancelable;
        View.OnClickListener mPositiveClickListener;
        View.OnClickListener mNegativeClickListener;

        public Builder(@NonNull final Context context) {
            mAlertDialogBuilder = new AlertDialog.Builder(context, R.style.Theme_Drive_Dialog);
        }

        @NonNull
        public Builder setCancelable(final boolean cancelable) {
            mAlertDialogBuilder.setCancelable(cancelable);
            mCancelable = cancelable;
            return this;
        }

        @NonNull
        public Builder setMessage(@Nullable final CharSequence message) {
            mAlertDialogBuilder.setMessage(message);
            return this;
        }

        @NonNull
        public Builder setMessage(@StringRes final int message) {
            mAlertDialogBuilder.setMessage(message);
            return this;
        }

        @NonNull
        public Builder setTitle(@Nullable final CharSequence title) {
            mAlertDialogBuilder.setTitle(title);
            return this;
        }

        @NonNull
        public Builder setTitle(@StringRes final int title) {
            mAlertDialogBuilder.setTitle(title);
            return this;
        }

        @NonNull
        public Builder setView(@Nullable final View view) {
        	// The same dimension resource is used as padding on all four sides of the custom view.
        	int padding = mAlertDialogBuilder.getContext().getResources().getDimensionPixelSize(R.dimen.material_dialog_view_padding);
            mAlertDialogBuilder.setView(view, padding, padding, padding, padding);
            return this;
        }

        @NonNull
        public Builder setPositiveButton(@Nullable final String text, @Nullable final View.OnClickListener onPositiveClickListener) {
            // The platform builder gets a null listener so it only creates the button; the real
            // listener is attached by the show listener set up in create.
            mAlertDialogBuilder.setPositiveButton(text, null);
            mPositiveClickListener = onPositiveClickListener;
            return this;
        }

        @NonNull
        public Builder setPositiveButton(@StringRes final int text, @Nullable final View.OnClickListener onPositiveClickListener) {
            mAlertDialogBuilder.setPositiveButton(text, null);
            mPositiveClickListener = onPositiveClickListener;
            return this;
        }

        @NonNull
        public Builder setNegativeButton(@Nullable final String text, @Nullable final View.OnClickListener onNegativeClickListener) {
            mAlertDialogBuilder.setNegativeButton(text, null);
            mNegativeClickListener = onNegativeClickListener;
            return this;
        }

        @NonNull
        public Builder setNegativeButton(@StringRes final int text, @Nullable final View.OnClickListener onNegativeClickListener) {
            mAlertDialogBuilder.setNegativeButton(text, null);
            mNegativeClickListener = onNegativeClickListener;
            return this;
        }

        @NonNull
        public MaterialDialog create() {
            final AlertDialog dialog = mAlertDialogBuilder.create();
            // Applied after the platform create. It stays false unless setCancelable(true) was
            // called, so by default a touch outside does not cancel.
            dialog.setCanceledOnTouchOutside(mCancelable);

            // tie onPositiveButtonClick listener directly to positive button view. otherwise the dialog is dismissed after click
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(@Nullable DialogInterface dialogInterface) {
                    // retrieve both buttons...
                    final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // ...and add new listeners manually
                    if(mPositiveClickListener != null) {
                        // A listener set on the button view replaces the dialog's own button
                        // handling, so the dialog stays open and the listener must dismiss it if
                        // needed. When no listener was given, the button keeps its default
                        // behaviour.
                        positiveButton.setOnClickListener(mPositiveClickListener);
                    }

                    final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if(mNegativeClickListener != null) {
                        negativeButton.setOnClickListener(mNegativeClickListener);
                    }
                }
            });

            return new MaterialDialog(dialog);
        }
    }
}
