package amazon.fluid.util;

import amazon.fluid.R;
import amazon.fluid.app.AlertDialog;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code ListView} items that contain multiple focusable subviews do not respond to
 * {@link android.widget.AdapterView.OnItemClickListener} events like you may expect. Instead, those
 * clicks are intercepted by the outermost/parent element in the
 * <a href="http://developer.android.com/guide/topics/ui/declaring-layout.html#Composite">View hierarchy</a>.
 * This makes taking action on the various focusable subviews impossible.
 * <p/>
 * A peculiar case that triggers this bug is adding a {@link android.widget.CheckBox} to any
 * subview on a {@code ListView} item.
 * <p/>
 * This class follows the
 * <a href="http://en.wikipedia.org/wiki/Decorator_pattern">decorator pattern</a> to extend
 * {@link AdapterView.OnItemClickListener}.
 */
public class MultipleFocusableOnItemClickListener implements AdapterView.OnItemClickListener {

    private static final String LOG_TAG = MultipleFocusableOnItemClickListener.class
            .getSimpleName();

    private static final String DEFAULT_SEPARATOR = " ";

    /**
     * This is null when no listener is wrapped; every call to it is guarded.
     */
    private final AdapterView.OnItemClickListener mWrappedItemClickListener;

    public MultipleFocusableOnItemClickListener() {
        mWrappedItemClickListener = null;
    }

    public MultipleFocusableOnItemClickListener(
            AdapterView.OnItemClickListener onItemClickListener) {
        mWrappedItemClickListener = onItemClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View rowView, final int position,
                            final long id) {
        /*
         * The child views are only enumerated if the clicked row is the selected one.
         */
        if (parent.getSelectedItemPosition() == position) {
            // Look for focusable child views of the item in the ListView that could do something
            // unknown to us; for example, a "hide" CheckBox.
            List<View> views = new ArrayList<View>();
            // Pre-order traversal, so the menu entries follow layout order. The row itself may be
            // collected and is filtered out below.
            searchForFocusables(rowView, views);

            // Prompt the user with a menu of clickable items contained in the row
            // on which they clicked.
            List<CharSequence> clickableDescriptions = new ArrayList<CharSequence>();
            final List<Object> clickableObjects = new ArrayList<Object>();
            for (View focusable : views) {
                // Only clickable descendants are offered; the row itself is always offered as menu
                // entry 0 instead.
                if (focusable != rowView && focusable.isClickable()) {
                    extractClickablesFromView(focusable, clickableDescriptions, clickableObjects);
                }
            }

            // With nothing extra to choose, the click behaves exactly like the wrapped listener.
            if (clickableDescriptions.isEmpty()) {
                /*
                 * Don't prompt the user if there's nothing in the row on which they could have
                 * unknowingly clicked. Instead, continue the normal flow of the program and run
                 * any wrapped OnItemClickListener.
                 */
                if (mWrappedItemClickListener != null) {
                    mWrappedItemClickListener.onItemClick(parent, rowView, position, id);
                }
            } else {
                final Resources resources = parent.getContext().getResources();

                final String select_option = resources
                        .getString(R.string.f_multiple_focusable_select_option);
                final String select_row_action = resources
                        .getString(R.string.f_multiple_focusable_select_row);

                // Order for arguments to setItems is important; assumed that first
                // item was
                // the row as a whole.
                clickableDescriptions.add(0, select_row_action);
                // Entry 0 is the row, so menu index "which" maps to clickableObjects at which - 1.
                // The two lists must stay the same length, with matching indexes.
                final CharSequence[] values = clickableDescriptions
                        .toArray(new CharSequence[clickableDescriptions.size()]);

                new AlertDialog.Builder(parent.getContext())
                               .setIcon(android.R.drawable.ic_dialog_alert)
                               .setTitle(select_option)
                               .setItems(values, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       // The menu closes before the chosen action runs.
                                       dialog.dismiss();

                                       if (which == 0) {
                                           // row clicked
                                           if (mWrappedItemClickListener != null) {
                                               mWrappedItemClickListener.onItemClick(parent,
                                                                                     rowView,
                                                                                     position, id);
                                           }
                                       } else {
                                           // this is a focusable view
                                           Object clickedObject = clickableObjects.get(which - 1);
                                           performClick(clickedObject, rowView);
                                       }
                                   }
                               })
                               .show();
            }
        } else if (mWrappedItemClickListener != null) {
            mWrappedItemClickListener.onItemClick(parent, rowView, position, id);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static void extractClickablesFromView(View view,
                                                  List<CharSequence> clickableDescriptions,
                                                  List<Object> clickableObjects) {
        // On API 15 and later, a TextView with no click listener contributes its ClickableSpans
        // instead of itself. If its text has no spans, it contributes nothing. Before API 15 the
        // version check short-circuits, so hasOnClickListeners is never called and every clickable
        // view is listed as itself.
        if (
                // If the view has no click listeners...
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                        !view.hasOnClickListeners() &&
                        // ...and the view is a TextView
                        view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence contentDescription = textView.getText();

            // ...and the view's text is a Spanned object
            if (contentDescription instanceof Spanned) {
                Spanned spannedDescription = (Spanned) contentDescription;

                ClickableSpan[] clickableSpans = spannedDescription.getSpans(0,
                                                                             spannedDescription
                                                                                     .length(),
                                                                             ClickableSpan.class
                );
                // ... then extract and add each ClickableSpan to our list
                for (int i = 0; i < clickableSpans.length; i++) {
                    ClickableSpan clickableSpan = clickableSpans[i];
                    int start = spannedDescription.getSpanStart(clickableSpan);
                    int end = spannedDescription.getSpanEnd(clickableSpan);
                    // The span's own text is the menu label, e.g. just the linked words of a
                    // sentence.
                    clickableDescriptions.add(spannedDescription.subSequence(start, end));
                    clickableObjects.add(clickableSpan);
                }
            }
        } else {
            // Each View's content description is either a set of Strings, the
            // view's content description, or if all of those return empty
            // strings, the view's class simple name
            CharSequence displayedDescription = getDisplayedDescription(view);
            clickableDescriptions.add(displayedDescription);
            clickableObjects.add(view);
        }
    }

    /**
     * A span receives rowView as its widget argument, not the TextView that holds it.
     */
    private static void performClick(Object itemToClick, View rowView) {
        if (itemToClick instanceof View) {
            ((View) itemToClick).performClick();
        } else if (itemToClick instanceof ClickableSpan) {
            ((ClickableSpan) itemToClick).onClick(rowView);
        } else {
            Log.e(LOG_TAG, "Did not know how to perform click for item: " + itemToClick);
        }
    }

    private static CharSequence getDisplayedDescription(View view) {
        // The event is recycled after the description is read, so it must not be touched after
        // recycle().
        AccessibilityEvent event = AccessibilityEvent
                .obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        // Populate the content with data
        view.onInitializeAccessibilityEvent(event);
        view.onPopulateAccessibilityEvent(event);

        // Get the description for the event, or a placeholder if empty
        CharSequence eventDescription = getEventDescription(event);
        event.recycle();
        if (TextUtils.isEmpty(eventDescription)) {
            // The class simple name is the fallback label, e.g. "CheckBox".
            eventDescription = view.getClass().getSimpleName();
            Log.w(LOG_TAG,
                  "Displaying description using classname. This should be updated to have a content description");
        }

        return eventDescription;
    }

    private static CharSequence getEventDescription(AccessibilityEvent event) {
        // First try the content description
        CharSequence contentDescription = event.getContentDescription();
        // The annoying part about getting text is that this method may
        // actually return a list of CharSequences, so try to get the
        // text from them
        if (TextUtils.isEmpty(contentDescription)) {
            // Non-empty texts are joined with one space, e.g. ["Hide", "", "item"] becomes "Hide
            // item". An empty list yields an empty string, which triggers the class-name fallback.
            StringBuilder builder = new StringBuilder();

            List<CharSequence> eventTexts = event.getText();
            for (CharSequence eventText : eventTexts) {
                if (!TextUtils.isEmpty(eventText)) {
                    if (builder.length() > 0) {
                        builder.append(DEFAULT_SEPARATOR);
                    }
                    builder.append(eventText);
                }
            }
            contentDescription = builder;
        }

        return contentDescription;
    }

    private static void searchForFocusables(View view, List<View> focusables) {
        // Only a view's own visibility is checked. A hidden group is not added, but its VISIBLE
        // children are still visited and can be added.
        if (view.isFocusable() && view.getVisibility() == View.VISIBLE) {
            focusables.add(view);
        }
        if (view instanceof ViewGroup) {
            int children = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < children; i++) {
                searchForFocusables(((ViewGroup) view).getChildAt(i), focusables);
            }
        }
    }
}
