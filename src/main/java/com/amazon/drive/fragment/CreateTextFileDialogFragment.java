/*
 * Asks for a text file name and rejects names that are empty or malformed, or that already exist
 * under the parent in the local content provider. Otherwise it closes itself and starts the editor
 * activity, passing the final name and the parent id in the intent. The fragment writes nothing to
 * storage itself; the only other work is recording a business event when the user cancels.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.activity.CreateTextFileActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.MaterialDialog;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.util.ContentProviderUtil;

/**
 * DialogFragment that prompts users for a text file name and opens the editor for the new file.
 */
public class CreateTextFileDialogFragment extends DialogFragment {

    private static final String METRIC_TAG = CreateTextFileDialogFragment.class.getSimpleName();

    private static final String PARENT_NODE_ID_KEY = "PARENT_NODE_ID_KEY";

    private EditText mNewTextFileNameInput;
    private TextView mPrompt;
    private TextView mErrorMessage;
    private BusinessMetricReporter mBusinessMetricReporter;

    /**
     * May be null. It is passed unchanged to the children query and to the editor intent.
     */
    private String mParentId;

    /**
     * Factory constructor to be used in place of public default constructor.
     *
     * @param newFolderParentId The id of the parent of the new text file.
     */
    public static CreateTextFileDialogFragment newInstance(final String newFolderParentId) {
        CreateTextFileDialogFragment f = new CreateTextFileDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putString(PARENT_NODE_ID_KEY, newFolderParentId);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Internal constructor. Can't be private to allow instantiation by the framework on rotation.
     */
    public CreateTextFileDialogFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mParentId = arguments.getString(PARENT_NODE_ID_KEY);
        }
        ApplicationScope.getInstance();
        mBusinessMetricReporter = ApplicationScope.getBusinessMetricReporter();

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        View createDialogView = getActivity().getLayoutInflater().inflate(R.layout.create_textfile_dialog, null);

        mNewTextFileNameInput = (EditText) createDialogView.findViewById(R.id.new_textfile_name);
        // Together with SOFT_INPUT_STATE_VISIBLE on the window below, this puts the cursor in the
        // name field with the keyboard open.
        mNewTextFileNameInput.requestFocus();
        mPrompt = (TextView) createDialogView.findViewById(R.id.create_textfile_prompt);
        mErrorMessage = (TextView) createDialogView.findViewById(R.id.create_textfile_error_message);

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .setTitle(R.string.text_create_title)
                .setPositiveButton(R.string.text_create_positive, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Surrounding whitespace is removed before any check, so "  notes " is
                        // tested as "notes".
                        String newFileName = mNewTextFileNameInput.getText().toString().trim();
                        // matches() must match the whole string. It rejects exactly "." or "..",
                        // and any name containing U+202E or '/'. So "a/b" fails, while "..txt"
                        // passes because it is not exactly "..".
                        boolean isInvalid = TextUtils.isEmpty(newFileName)
                                || newFileName.matches("\\.|\\.\\.|.*[\\u202e].*|.*\\/.*");
                        // Check if newFileName is invalid, refusing files with the right-to-left override character and '/'.
                        if (isInvalid) {
                            showErrorMessageUi(getString(R.string.text_create_name_invalid));
                        } else {
                            // The suffix check is case-sensitive: "notes" becomes "notes.txt", but
                            // "notes.TXT" becomes "notes.TXT.txt".
                            if (!newFileName.endsWith(".txt")) {
                                newFileName = newFileName + ".txt";
                            }
                            // The duplicate check uses the final name, including the added suffix,
                            // under mParentId. A null cursor counts as no match.
                            Cursor cursor = ContentProviderUtil.getChildrenWithName(
                                    getActivity().getContentResolver(), mParentId, newFileName);
                            // moveToNext returns true when at least one child with that name
                            // exists.
                            if (cursor != null && cursor.moveToNext()) {
                                showErrorMessageUi(getString(R.string.text_create_file_exists));
                            } else {
                                Intent intent = CreateTextFileActivity.createNewIntent(
                                        getActivity(), newFileName, mParentId);
                                // The intent is built while the fragment is still attached, since
                                // getActivity is needed; after that the dialog closes and the
                                // editor starts.
                                dismiss();
                                startActivity(intent);
                            }

                            // The cursor is closed on both the duplicate and the success branch.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.text_create_negative, null)
                .setView(createDialogView).create();
        dialog.mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog.mAlertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Records the cancel event only on user cancellation, not on the dismiss() before the
            // editor opens.
            mBusinessMetricReporter.recordEvent(METRIC_TAG, BusinessMetric.NewFileCancelled);
    }

    /**
     * Helper method to set view elements when the user has provided an invalid file name, most likely, that file
     * already exists.
     *
     * @param errorMessage Error message to be displayed to a user.
     */
    private void showErrorMessageUi(final String errorMessage) {
        // The error stays visible until the dialog closes. The whole name is selected in the
        // highlight colour, so typing replaces it.
        mErrorMessage.setVisibility(TextView.VISIBLE);
        mErrorMessage.setText(errorMessage);
        mNewTextFileNameInput.setHighlightColor(getResources().getColor(R.color.errorColorHighlight));
        mNewTextFileNameInput.setSelection(0, mNewTextFileNameInput.getText().length());
    }
}
