/*
 * Offers three choices on leaving an edit: save, discard, or cancel. Each choice dismisses the
 * dialog, and save and discard run the caller's listeners. Those listeners are set only through
 * newInstance and are not saved in the arguments, so a copy rebuilt by the system closes itself at
 * once.
 */
package com.amazon.drive.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amazon.drive.R;
import com.amazon.drive.dialogs.SimpleChoiceDialog;

/**
 * A {@link DialogFragment} that asks the user if changes should be saved or discarded.
 */
public final class EditSaveDialogFragment extends DialogFragment {

    /**
     * Held only in fields, so they are gone when the system recreates the fragment after a
     * configuration or process change.
     */
    private DialogInterface.OnClickListener mSaveEditListener;
    private DialogInterface.OnClickListener mDiscardEditListener;

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity());
        dialog.mTitle = getString(R.string.text_edit_save_confirmation);
        dialog.addAutoDismissingChoice(getString(R.string.text_edit_save), mSaveEditListener);
        dialog.addAutoDismissingChoice(getString(R.string.text_edit_discard), mDiscardEditListener);
        // A null listener makes cancel just dismiss, leaving the edit state untouched.
        dialog.addAutoDismissingChoice(getString(R.string.text_edit_cancel), null);
        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system without its listeners: close it, so the next Back asks again.
        if (mSaveEditListener == null) {
            // Turning off dialog display before dismiss keeps the rebuilt fragment from creating
            // an empty dialog. Only the save listener is checked.
            setShowsDialog(false);
            dismiss();
        }
    }

    public static EditSaveDialogFragment newInstance(
            DialogInterface.OnClickListener saveEditListener, DialogInterface.OnClickListener discardEditListener) {
        EditSaveDialogFragment instance = new EditSaveDialogFragment();
        instance.mSaveEditListener = saveEditListener;
        instance.mDiscardEditListener = discardEditListener;
        return instance;
    }

}
