/*
 * Builds a themed, title-less dialog with a progress bar and a message, configured from a Builder
 * whose fields are read once in the constructor. Changing the Builder after create does not affect
 * a dialog already built.
 */
package com.amazon.drive.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDialog;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.drive.R;

public final class ProgressDialog extends AppCompatDialog {
    public final ProgressBar mProgressBar;
    private final TextView mMessage;

    public ProgressDialog(@NonNull final Builder builder) {
        super(builder.mContext, R.style.Theme_Drive_Dialog);
        // Has to come before setContentView, since window features cannot be requested once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.material_dialog_progress);
        setCancelable(builder.mCancelable);
        setCanceledOnTouchOutside(false);

        mProgressBar = (ProgressBar) findViewById(R.id.material_progress);
        mProgressBar.setIndeterminate(builder.mIndeterminate);

        mMessage = (TextView) findViewById(R.id.material_message);
        // mMessage stays null unless setMessage was called, and both flags default to false. An
        // untouched Builder therefore gives a non-cancelable dialog with a determinate bar and
        // empty text.
        mMessage.setText(builder.mMessage);
    }

    public static final class Builder {
        @NonNull final Context mContext;

        public String mMessage;
        public boolean mCancelable;
        public boolean mIndeterminate;

        public Builder(@NonNull final Context context) {
            mContext = context;
        }

        @NonNull
        public Builder setMessage(@StringRes final int message) {
            mMessage = mContext.getString(message);
            return this;
        }

        @NonNull
        public ProgressDialog create() {
            return new ProgressDialog(this);
        }
    }
}
