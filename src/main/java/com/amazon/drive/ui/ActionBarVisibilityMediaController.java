/*
 * Media playback controller that keeps a HideableActionBarHolder's action bar in step with its own
 * visibility and routes the back key to that holder. Showing or hiding first runs the framework
 * behaviour, then mirrors it on the holder if one is set. Without a holder it acts like a plain
 * MediaController, except that back presses are still swallowed.
 */
package com.amazon.drive.ui;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.MediaController;

import com.amazon.drive.fragment.HideableActionBarHolder;

public class ActionBarVisibilityMediaController extends MediaController {
    private static final String TAG = ActionBarVisibilityMediaController.class.toString();
    public HideableActionBarHolder mListener;

    public ActionBarVisibilityMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public void setListener(HideableActionBarHolder listener) {
        mListener = listener;
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        if (mListener != null) {
            mListener.showActionBar();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (mListener != null) {
            mListener.hideActionBar();
        }
    }

    /**
     * Consumes the back key and forwards it to the listener; other keys go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "#dispatchKeyEvent: MediaController dispatchKeyEvent(KeyEvent.KEYCODE_BACK).");
            // Only the release (ACTION_UP) calls onBackPressed, so one press notifies once; the
            // down event is still consumed by the return below.
            if (mListener != null && event.getAction() == KeyEvent.ACTION_UP) {
                mListener.onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
