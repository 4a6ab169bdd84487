/*
 * Builds alert dialogs in two steps. The Builder first stores a title, a message, an icon, list
 * items and up to three buttons in its fields. create() then makes a new dialog and applies only
 * the parts that were set, and show() calls create() and shows the result. Button slots 0, 1 and 2
 * are mapped to the positive, negative and neutral buttons inside create(). List items become a
 * ListView that is set as the dialog's view.
 */
package amazon.fluid.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The library's alert dialog: a title, a message or a list of items, and up to three buttons.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(final Context context) {
        super(context);
    }

    /**
     * Collects the dialog's parts; {@link #create} builds the dialog from them.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private int mIconId;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mItemsListener;
        /**
         * Slot 0 holds the positive button, 1 the negative and 2 the neutral; a slot whose text is
         * still null adds no button, and setting the same button twice keeps only the last text
         * and listener.
         */
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListeners =
                new DialogInterface.OnClickListener[3];

        public Builder(final Context context) {
            mContext = context;
        }

        public Builder setTitle(final CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(final CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setIcon(final int iconId) {
            mIconId = iconId;
            return this;
        }

        /**
         * Shows the items as a list; a click reports the item's index as "which".
         */
        public Builder setItems(final CharSequence[] items, final DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        public Builder setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        private Builder setButton(final int index, final CharSequence text,
                final DialogInterface.OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext);
            // The title is applied even when null, while the message and icon below are skipped
            // when unset.
            dialog.setTitle(mTitle);
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            // An icon id of 0 means no icon was set, since int fields default to 0.
            if (mIconId != 0) {
                dialog.setIcon(mIconId);
            }
            // The order here must match the slot indices used by the set*Button methods, or texts
            // would land on the wrong buttons.
            final int[] which = { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL };
            for (int i = 0; i < which.length; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(which[i], mButtonTexts[i], mButtonListeners[i]);
                }
            }
            if (mItems != null) {
                final ListView list = new ListView(mContext);
                list.setAdapter(new ArrayAdapter<CharSequence>(mContext,
                        android.R.layout.simple_list_item_1, mItems));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The builder's field is read at click time, so a later setItems on the
                        // same builder changes the listener of dialogs already created; the dialog
                        // stays open after the click.
                        if (mItemsListener != null) {
                            mItemsListener.onClick(dialog, position);
                        }
                    }
                });
                dialog.setView(list);
            }
            return dialog;
        }

        public AlertDialog show() {
            final AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
