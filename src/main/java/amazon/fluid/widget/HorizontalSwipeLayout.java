/*
 * Builds the views that show a swipe row's actions behind its content. The start and end layout
 * delegates supply the ids for those views, so they must be set before the create methods are
 * called. Each create method turns a list of SwipeActions into a horizontal row of buttons aligned
 * to its side, and each button runs its action on this layout. The new view starts hidden and is
 * inserted beneath the existing children.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row that can be swiped sideways. Its content is the child with id f_list_content; the action
 * views behind it are built from the swipe strategies' actions when first needed.
 */
public class HorizontalSwipeLayout extends FrameLayout {

    private SwipeLayoutDelegate mStartLayoutDelegate;
    private SwipeLayoutDelegate mEndLayoutDelegate;

    public HorizontalSwipeLayout(final Context context) {
        this(context, null);
    }

    public HorizontalSwipeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    void setStartLayoutDelegate(final SwipeLayoutDelegate delegate) {
        mStartLayoutDelegate = delegate;
    }

    void setEndLayoutDelegate(final SwipeLayoutDelegate delegate) {
        mEndLayoutDelegate = delegate;
    }

    View createStartActionsView(final List<SwipeAction> actions) {
        // With no delegate set, the view gets NO_ID, so it cannot later be found by id.
        return createActionsView(actions, Gravity.START | Gravity.CENTER_VERTICAL,
                mStartLayoutDelegate == null ? View.NO_ID : mStartLayoutDelegate.getStartViewId());
    }

    View createEndActionsView(final List<SwipeAction> actions) {
        return createActionsView(actions, Gravity.END | Gravity.CENTER_VERTICAL,
                mEndLayoutDelegate == null ? View.NO_ID : mEndLayoutDelegate.getEndViewId());
    }

    /**
     * A row of buttons, one per action, behind the content; hidden until a swipe shows it.
     */
    private View createActionsView(final List<SwipeAction> actions, final int gravity, final int id) {
        final LinearLayout actionsView = new LinearLayout(getContext());
        actionsView.setId(id);
        actionsView.setOrientation(LinearLayout.HORIZONTAL);
        actionsView.setGravity(gravity);
        // One button per action in list order; an empty list yields an empty, still added,
        // container.
        for (final SwipeAction action : actions) {
            final Button button = new Button(getContext());
            button.setText(action.getLabel());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    action.perform(HorizontalSwipeLayout.this);
                }
            });
            actionsView.addView(button, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Hidden here because the swipe code decides when the actions are revealed.
        actionsView.setVisibility(View.GONE);
        // Index 0 puts the actions under every child already added, so the content drawn after
        // them covers them until it moves.
        addView(actionsView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return actionsView;
    }
}
