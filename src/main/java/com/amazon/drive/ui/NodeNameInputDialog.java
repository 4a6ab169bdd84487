/*
 * A non-cancelable dialog with one text field for entering a node name. Builder collects strings,
 * resolving resource ids immediately, and button listeners; create() passes the builder to the
 * private constructor, which inflates the layout and wires up the dialog. Callers can then show an
 * error, switch to an indeterminate progress state, or read the trimmed name and check it with
 * isNodeNameValid.
 */
package com.amazon.drive.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.MaterialDialog;

public final class NodeNameInputDialog {
    public final MaterialDialog mMaterialDialog;
    private final EditText mNodeNameInput;
    private final TextView mPrompt;
    private final TextView mErrorTextView;
    private final Builder mBuilder;

    private NodeNameInputDialog(Context context, Builder builder) {
        mBuilder = builder;

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.node_name_input_dialog, null);
        mNodeNameInput = (EditText) dialogView.findViewById(R.id.node_name_input);
        // The placeholder is inserted as real text, not as a hint, so getNodeName returns it if
        // the user leaves it unchanged.
        mNodeNameInput.setText(mBuilder.mNameInputPlaceholder);
        // Selecting the placeholder lets the first keystroke replace it.
        if (mBuilder.mIsPlaceholderHighlighted) {
            mNodeNameInput.selectAll();
        }
        mNodeNameInput.requestFocus();

        mPrompt = (TextView) dialogView.findViewById(R.id.node_name_prompt);
        // Without a message, the prompt view is removed from the layout.
        if (mBuilder.mMessage != null) {
            mPrompt.setText(mBuilder.mMessage);
        } else {
            mPrompt.setVisibility(View.GONE);
        }

        mErrorTextView = (TextView) dialogView.findViewById(R.id.node_name_error_message);
        // A preset error uses the same path as later errors.
        if (mBuilder.mErrorMessage != null) {
            showErrorMessage(mBuilder.mErrorMessage);
        }

        mMaterialDialog = new MaterialDialog.Builder(context)
                          .setCancelable(false)
                          .setPositiveButton(mBuilder.mPositiveButtonText, mBuilder.mPositiveButtonListener)
                          .setNegativeButton(mBuilder.mNegativeButtonText, mBuilder.mNegativeButtonListener)
                          .setTitle(mBuilder.mTitle)
                          .setView(dialogView)
                          .create();
        // Together with requestFocus above, this asks for the soft keyboard to be open when the
        // dialog appears.
        mMaterialDialog.mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Selects the whole entry in the error highlight color, so typing again replaces the rejected
     * name.
     */
    public final void showErrorMessage(String errorMessage) {
        mErrorTextView.setVisibility(View.VISIBLE);
        mErrorTextView.setText(errorMessage);
        mNodeNameInput.setHighlightColor(ApplicationScope.mContext.getResources().getColor(R.color.errorColorHighlight));
        mNodeNameInput.setSelection(0, mNodeNameInput.getText().length());
    }

    public final void showLoadingUi() {
        mMaterialDialog.setProgressEnabled();
        mMaterialDialog.setProgressIndeterminate();
        // The text is set only if the dialog has a progress text view. It stays null if
        // setProgressMessage was never called.
        if (mMaterialDialog.mProgressTextView != null) {
            mMaterialDialog.mProgressTextView.setText(mBuilder.mProgressMessage);
        }
    }

    public final String getNodeName() {
        // Trimmed, so "  a  " becomes "a" and whitespace alone becomes "", which isNodeNameValid
        // rejects.
        return mNodeNameInput.getText().toString().trim();
    }

    public static boolean isNodeNameValid(String nodeName) {
        // Rejects null or empty, exactly "." or "..", any name containing U+202E (the
        // right-to-left override character), and any name containing "/". matches tests the whole
        // string, so "..x" passes while "a/b" fails.
        return !TextUtils.isEmpty(nodeName) && !nodeName.matches("\\.|\\.\\.|.*[\\u202e].*|.*\\/.*");
    }

    /**
     * Any field left unset stays null, or false for the highlight flag.
     */
    public static final class Builder {
        public final Context mContext;
        protected String mPositiveButtonText;
        protected String mNegativeButtonText;
        protected String mTitle;
        protected String mMessage;
        protected String mErrorMessage;
        protected String mNameInputPlaceholder;
        protected String mProgressMessage;
        protected boolean mIsPlaceholderHighlighted;
        protected View.OnClickListener mPositiveButtonListener;
        protected View.OnClickListener mNegativeButtonListener;

        public Builder(Context context) {
            mContext = context;
        }

        public final Builder setPositiveButton(int buttonText, View.OnClickListener listener) {
            // The resource is resolved now with the builder's context, so only the string is kept.
            mPositiveButtonText = mContext.getString(buttonText);
            mPositiveButtonListener = listener;
            return this;
        }

        public final Builder setNegativeButton(int buttonText, View.OnClickListener listener) {
            mNegativeButtonText = mContext.getString(buttonText);
            mNegativeButtonListener = listener;
            return this;
        }

        public final Builder setTitle(int title) {
            mTitle = mContext.getString(title);
            return this;
        }

        public final Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public final Builder setProgressMessage(int progressMessage) {
            mProgressMessage = mContext.getString(progressMessage);
            return this;
        }

        public final Builder setErrorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
            return this;
        }

        public final Builder setNameInputPlaceholder(String nameInputHint) {
            mNameInputPlaceholder = nameInputHint;
            return this;
        }

        /**
         * Once set, the highlight flag cannot be turned off.
         */
        public final Builder setNameInputPlaceholderHighlighted() {
            mIsPlaceholderHighlighted = true;
            return this;
        }

        /**
         * Each call inflates a new view and builds a separate dialog.
         */
        public final NodeNameInputDialog create() {
            return new NodeNameInputDialog(mContext, this);
        }
    }
}
