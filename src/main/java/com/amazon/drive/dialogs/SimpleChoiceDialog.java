/*
 * Shows a title-less list of text choices, each with an optional click listener and its own
 * auto-dismiss flag. Choices and mTitle are set before the dialog is shown, and onCreate builds
 * the list from them. Each tap is routed through onItemClick to the Choice at the tapped position.
 */
package com.amazon.drive.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.drive.R;

import java.util.ArrayList;

public final class SimpleChoiceDialog extends AppCompatDialog implements AdapterView.OnItemClickListener {
    public String mTitle;
    ArrayList<Choice> choices;

    public SimpleChoiceDialog(@NonNull Context context) {
        super(context);
        choices = new ArrayList<Choice>();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.simple_dialog);

        final ListView choiceList = (ListView) findViewById(R.id.choice_list);
        choiceList.setOnItemClickListener(this);
        // The adapter is backed by the choices list itself and labels each row with
        // Choice.toString, so list positions equal indexes in choices. Choices added after this
        // point are not announced to the adapter.
        choiceList.setAdapter(new ArrayAdapter<Choice>(getContext(), R.layout.simple_dialog_list_item, R.id.simple_choice_item, choices));

        final TextView titleTextView = (TextView) findViewById(R.id.simple_choice_title);
        titleTextView.setText(mTitle);
    }

    @NonNull
    public Dialog addChoice(@Nullable final String choice, final boolean shouldAutoDismiss, @Nullable final OnClickListener onClickListener) {
        choices.add(new Choice(choice, onClickListener, shouldAutoDismiss));
        return this;
    }

    @NonNull
    public Dialog addAutoDismissingChoice(@Nullable final String choice, final OnClickListener onClickListener) {
        addChoice(choice, true, onClickListener);
        return this;
    }

    @Override
    public final void onItemClick(@NonNull final AdapterView<?> parent, @Nullable final View view, final int position, final long id) {
        final Choice currentChoice = choices.get(position);
        if(currentChoice.mListener != null) {
            // The listener runs before any dismissal and receives this dialog and the tapped
            // position. For a choice added with auto-dismiss false, closing the dialog is left to
            // the listener or to the user.
            currentChoice.mListener.onClick(this, position);
        }

        if(currentChoice.mShouldAutoDismiss) {
            dismiss();
        }
    }

    private static final class Choice {
        private final String mText;
        final boolean mShouldAutoDismiss;
        final OnClickListener mListener;

        private Choice(@Nullable final String text, @Nullable final OnClickListener listener, final boolean shouldAutoDismiss) {
            mText = text;
            mListener = listener;
            mShouldAutoDismiss = shouldAutoDismiss;
        }

        @Override
        public final String toString() {
            return mText;
        }
    }
}
