/*
 * Dialog fragment that shows a filtered menu as a sheet sliding up from the bottom and reports the
 * chosen item to the hosting activity. A factory packs the header, the menu resource, the disabled
 * ids and either a node or an upload context into the arguments. onCreate turns the menu resource
 * into the list of enabled items, onCreateView binds them through BottomsheetAdapter, and onShow
 * starts the slide-up. An item click or a click on the sheet holder goes through the overridden
 * dismiss, which plays the slide-down before the dialog is really removed.
 */
package com.amazon.drive.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.mixtape.upload.UploadService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BottomsheetFragment extends DialogFragment implements DialogInterface.OnShowListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = BottomsheetFragment.class.toString();

    private ArrayList<MenuItem> mListItems;
    private View mBottomSheetLayout;
    private String mHeaderMessage;
    private String mNodeId;
    private String mNodeName;
    private Integer mUploadId;
    private String mFileUriPath;
    private OnClickListener mOnClickListener;
    private UploadService mUploadService;

    /**
     * Builds a sheet for a stored node; the upload fields are set to -1 and null so onItemClick
     * still has values to pass.
     */
    public static BottomsheetFragment newInstance(final String header, final int menu,
                                                  final Collection<Integer> disabledItems,
                                                  final String nodeId,
                                                  final String nodeName) {
        Bundle arguments = new Bundle();
        arguments.putString("header", header);
        arguments.putInt("menu", menu);
        arguments.putString("node_id", nodeId);
        arguments.putString("node_name", nodeName);
        arguments.putInt("upload_id", -1);
        arguments.putString("file_uri_path", null);
        if (disabledItems != null) {
            arguments.putIntegerArrayList("disabled_items",
                                          new ArrayList<Integer>(disabledItems));
        }
        BottomsheetFragment newFragment = new BottomsheetFragment();
        newFragment.setArguments(arguments);
        newFragment.mUploadService = null;
        return newFragment;
    }

    /**
     * Builds a sheet for an upload, with the node fields null. The UploadService is kept only in
     * this instance's field, not in the arguments Bundle.
     */
    public static BottomsheetFragment newInstance(final String header, final int menu,
                                                  final Collection<Integer> disabledItems,
                                                  final int uploadId, final String fileUriPath,
                                                  final UploadService uploadService) {
        Bundle arguments = new Bundle();
        arguments.putString("header", header);
        arguments.putInt("menu", menu);
        arguments.putString("node_id", null);
        arguments.putString("node_name", null);
        arguments.putInt("upload_id", uploadId);
        arguments.putString("file_uri_path", fileUriPath);
        if (disabledItems != null) {
            arguments.putIntegerArrayList("disabled_items",
                                          new ArrayList<Integer>(disabledItems));
        }
        BottomsheetFragment newFragment = new BottomsheetFragment();
        newFragment.setArguments(arguments);
        newFragment.mUploadService = uploadService;
        return newFragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // If the activity doesn't implement OnClickListener, the listener stays null and item
        // clicks are only logged.
        if (activity instanceof OnClickListener) {
            mOnClickListener = (OnClickListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so clicks made while detached don't reach the old activity.
        mOnClickListener = null;
    }

    private static void animateSheet(final int resId, final View view,
                                     final Animation.AnimationListener listener) {
        // Clearing the view's current animation first means a slide-down started during the
        // slide-up replaces it instead of stacking on it.
        final Animation animation = AnimationUtils.loadAnimation(ApplicationScope.mContext, resId);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        // Run animation on the sheet
        view.clearAnimation();
        view.setAnimation(animation);
        animation.start();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mHeaderMessage = arguments.getString("header");
        List<Integer> disabledItems = arguments.getIntegerArrayList("disabled_items");
        int menuId = arguments.getInt("menu");
        // The PopupMenu with a null anchor is used only to inflate the menu resource into a Menu;
        // it is never shown.
        PopupMenu popupMenu = new PopupMenu(ApplicationScope.mContext, null);
        popupMenu.inflate(menuId);
        Menu menu = popupMenu.getMenu();
        ArrayList<MenuItem> listItems = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            // Items whose id is in the disabled list are dropped; for example, a menu with ids 1,
            // 2 and 3 and disabled [2] gives rows for 1 and 3. A missing list keeps every item.
            if (disabledItems == null || !disabledItems.contains(item.getItemId())) {
                listItems.add(item);
            }
        }
        mListItems = listItems;
        mNodeId = arguments.getString("node_id");
        mNodeName = arguments.getString("node_name");
        // Sheets built for a node carry -1 here, set by the node factory.
        mUploadId = arguments.getInt("upload_id");
        mFileUriPath = arguments.getString("file_uri_path");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Bottomsheet);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // The show listener is set before the dialog appears so onShow can start the slide-up once
        // the dialog is on screen.
        getDialog().setOnShowListener(this);
        mBottomSheetLayout = inflater.inflate(R.layout.bottom_sheet, container, false);
        RelativeLayout holder =
                (RelativeLayout) mBottomSheetLayout.findViewById(R.id.bottom_sheet_holder);
        // A click on the holder area dismisses the sheet with the slide-down animation.
        holder.setOnClickListener(this);
        TextView headerTextView = (TextView) mBottomSheetLayout.findViewById(
                R.id.bottom_sheet_message);
        headerTextView.setText(mHeaderMessage);
        ListView bottomSheetListView = (ListView) mBottomSheetLayout
                .findViewById(R.id.bottom_sheet_list);

        BottomsheetAdapter bottomsheetAdapter = new BottomsheetAdapter(mListItems);
        bottomSheetListView.setAdapter(bottomsheetAdapter);
        bottomSheetListView.setOnItemClickListener(this);

        return mBottomSheetLayout;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        animateSheet(R.anim.banner_slide_up, mBottomSheetLayout, null);
    }

    /**
     * Replaces immediate dismissal with a slide-down animation; the dialog is removed only when
     * that animation ends.
     */
    @Override
    public void dismiss() {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The real dismissal is posted to the view's handler so it runs after the
                // animation callback returns. It calls the superclass's dismissAllowingStateLoss
                // directly, so this overridden dismiss isn't entered again and removal goes ahead
                // even after state has been saved.
                mBottomSheetLayout.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        BottomsheetFragment.super.dismissAllowingStateLoss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        };
        animateSheet(R.anim.banner_slide_down, mBottomSheetLayout, listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnClickListener != null) {
            // The id comes from BottomsheetAdapter.getItemId, which is the MenuItem id; the
            // listener's boolean result is not used.
            mOnClickListener.onBottomSheetItemClick((int) id, mNodeId,
                                                    mNodeName, mUploadId, mFileUriPath,
                                                    mUploadService);
        } else {
            Log.w(TAG, "mOnClickListener is null, no action performed");
        }
        // The sheet dismisses after every item click, whether or not a listener handled it.
        dismiss();
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    /**
     * Receives the clicked menu id together with the context the sheet was built with: node id and
     * name for node sheets, or upload id, file path and service for upload sheets.
     */
    public interface OnClickListener {
        boolean onBottomSheetItemClick(int id, String nodeId, String nodeName,
                                       int uploadId,
                                       String fileUriPath,
                                       UploadService uploadService);
    }
}
