package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * A search text field that lets a listener see keys before the input method does, e.g. the back
 * key that hides the soft keyboard.
 */
public class SearchViewAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Returns true to consume the key.
     */
    public interface OnKeyPreImeListener {
        boolean onKeyPreIme(int keyCode, KeyEvent event);
    }

    private OnKeyPreImeListener mOnKeyPreImeListener;

    public SearchViewAutoCompleteTextView(final Context context) {
        this(context, null);
    }

    public SearchViewAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyPreImeListener(final OnKeyPreImeListener listener) {
        mOnKeyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (mOnKeyPreImeListener != null && mOnKeyPreImeListener.onKeyPreIme(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
