/*
 * Wraps a folder listing cursor so that other code can read each row's node fields by position,
 * without this adapter ever creating views. Each getter asks the base CursorAdapter for the item
 * at a position, which moves the one shared cursor to that row, and then reads a single column. A
 * caller must therefore finish reading one row before it queries another position. The adapter
 * also binds to the upload service and pushes the connected service, or null once it goes away,
 * into every upload view binder held in mUploadViewBinders. An optional filter decides which rows
 * are enabled.
 */
package com.amazon.drive.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.DriveUploadService;
import com.amazon.drive.ui.viewbinder.UploadViewBinder;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.upload.UploadService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Cursor-backed adapter that exposes the nodes and uploads of a folder. It does not manage views.
 */
public class FoldersAdapter extends CursorAdapter {
    /**
     * A single static formatter is shared by every adapter, and getDisplayDate resets its time
     * zone before each use.
     */
    private static final DateFormat DISPLAY_DATE_TIME_FORMAT = SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
    private static final String TAG = FoldersAdapter.class.getSimpleName();
    public UploadService mUploadService;
    /**
     * Holds the upload binders currently bound to views. FoldersRecyclerAdapter adds and removes
     * entries while binding, and setUploadService walks the set whenever the service appears or
     * goes away.
     */
    Set<UploadViewBinder> mUploadViewBinders = new HashSet<>();
    /**
     * The binder handed back is cast to UploadService.UploadBinder, so the bound service must
     * return that binder type.
     */
    private final ServiceConnection mUploadServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            mUploadService = ((UploadService.UploadBinder) service).mUploadService;
            setUploadService(mUploadService);
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // On disconnect the binders are detached as well, so none of them keeps listening to a
            // service that is gone.
            mUploadService = null;
            setUploadService(null);
        }
    };
    /**
     * This is absent when the constructor got a null filter, and in that case isEnabled allows
     * every row.
     */
    private Optional<EnabledNodeFilter> mEnabledNodeFilter;
    private boolean mServiceBound;

    /**
     * Constructor for an adapter that optionally allows filtering to control which items are
     * enabled.
     */
    public FoldersAdapter(final Context context, final EnabledNodeFilter enabledNodeFilter) {
        // The adapter starts with no cursor and no flags; a cursor is supplied later through the
        // CursorAdapter API.
        super(context, null, 0);
        mEnabledNodeFilter = Optional.fromNullable(enabledNodeFilter);
    }

    public FoldersAdapter(final Context context) {
        this(context, null);
    }

    public enum ItemType {
        FILE("FILE"),
        FOLDER("FOLDER"),
        UPLOAD("UPLOAD"),
        SECTION("SECTION");

        String mName;

        ItemType(String name) {
            mName = name;
        }
    }

    /**
     * Binding is asynchronous, so mUploadService stays null until onServiceConnected runs. The
     * bind is skipped when a service is already connected. mServiceBound records that bindService
     * was called, so unbinding only follows a bind.
     */
    public final void bindUploadService() {
        if (mUploadService == null) {
            Context context = ApplicationScope.mContext;
            Intent uploadServiceIntent = new Intent(context, DriveUploadService.class);
            context.bindService(uploadServiceIntent, mUploadServiceConnection, Context.BIND_AUTO_CREATE);
            mServiceBound = true;
        }
    }

    /**
     * The service and binders are cleared here as well, because Android does not call
     * onServiceDisconnected after unbindService.
     */
    public final void unbindUploadService() {
        if (mServiceBound) {
            ApplicationScope.mContext.unbindService(mUploadServiceConnection);
            mServiceBound = false;
            mUploadService = null;
            setUploadService(null);
        }
    }

    /**
     * Views come from FoldersRecyclerAdapter, so both view hooks throw and any use of
     * CursorAdapter's own view path fails at once.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        throw new UnsupportedOperationException("Do not use this adapter to manage Views");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        throw new UnsupportedOperationException("Do not use this adapter to manage Views");
    }

    /**
     * A null cursor gives false, so an adapter with no cursor yet counts as non-empty. With a
     * cursor, the base class's count check decides.
     */
    @Override
    public boolean isEmpty() {
        final Cursor cursor = getCursor();
        return cursor != null && super.isEmpty();
    }

    /**
     * Delegates to the custom EnabledNodeFilter, if any, for determining whether a view at the
     * specified position should be enabled.
     */
    @Override
    public boolean isEnabled(final int position) {
        // Reads five fields of the row and hands them to the filter; if the filter answers false,
        // the row is disabled.
        boolean shouldEnable = true;
        if (!mEnabledNodeFilter.mHasValue) {
            return true;
        }
        EnabledNodeFilter enabledNodeFilter = mEnabledNodeFilter.get();
        String nodeKind = getNodeKind(position);
        String nodeId = getNodeId(position);
        String customNodeExtension = getNodeExt(position);
        String accessRuleId = getAccessRuleId(position);
        boolean isProtectedFolder = isProtected(position);
        if (!enabledNodeFilter.isNodeEnabled(nodeKind, nodeId, customNodeExtension, accessRuleId, isProtectedFolder)) {
            shouldEnable = false;
        }

        return shouldEnable;
    }

    /**
     * CursorAdapter.getItem returns the cursor moved to this position, or null when it holds no
     * valid data. Any other object also maps to null.
     */
    public final Cursor getCursor(final int position) {
        Object item = getItem(position);
        return (Cursor) (item instanceof Cursor ? item : null);
    }

    public final String getNodeId(final int position) {
        return getNodeId(getCursor(position));
    }

    public final String getNodeName(final int position) {
        return getNodeName(getCursor(position));
    }

    /**
     * For type "NODE", the "kind" text maps straight to a constant, so it must be FILE, FOLDER,
     * UPLOAD or SECTION, or valueOf throws IllegalArgumentException. Type "UPLOAD" maps to UPLOAD.
     * A null cursor or any other type yields null.
     */
    public ItemType getItemType(final int position) {
        ItemType itemType = null;
        Cursor cursor = getCursor(position);
        String stringItemType = cursor == null ? null : cursor.getString(cursor.getColumnIndex("type"));
        if ("NODE".equals(stringItemType)) {
            itemType = ItemType.valueOf(cursor.getString(cursor.getColumnIndex("kind")));
        } else if ("UPLOAD".equals(stringItemType)) {
            itemType = ItemType.UPLOAD;
        }
        return itemType;
    }

    /**
     * getColumnIndexOrThrow throws when the column is absent, and that case returns null instead
     * of failing.
     */
    public final String getNodeExt(final int position) {
        String extension = null;
        Cursor cursor = getCursor(position);
        if (cursor != null) {
            try {
                extension = cursor.getString(cursor.getColumnIndexOrThrow("content_extension"));
            } catch (IllegalArgumentException e) {
                // return null if can't find the column
            }
        }
        return extension;
    }

    /**
     * Returns true only for kind "FOLDER"; a null kind gives false.
     */
    public final boolean isFolder(final int position) {
        return ("FOLDER".equals(getNodeKind(position)));
    }

    public final boolean isProtected(final int position) {
        boolean protectedFolder = false;
        Cursor cursor = getCursor(position);
        if (cursor != null && ContentProviderUtil.isProtectedFolder(cursor)) {
            protectedFolder = true;
        }
        return protectedFolder;
    }

    /**
     * Unlike the other getters, a missing "access_rule_id" column is not caught here. The
     * IllegalArgumentException from getColumnIndexOrThrow therefore reaches the caller, isEnabled
     * included.
     */
    public final String getAccessRuleId(final int position) {
        Cursor cursor = getCursor(position);
        return cursor == null ? null : cursor == null ? null : cursor.getString(cursor.getColumnIndexOrThrow("access_rule_id"));
    }

    /**
     * Returns -1 for a null cursor; otherwise it returns the raw long stored in "modified_date".
     */
    public static long getDateModified(final Cursor cursor) {
        return cursor == null ? -1 : cursor.getLong(cursor.getColumnIndex("modified_date"));
    }

    public static String getDisplayDate(final Cursor cursor) {
        String displayedDate = null;
        if (cursor != null) {
            // The stored value is read as milliseconds since the epoch, which is the unit Date
            // expects.
            long dateLong = cursor.getLong(cursor.getColumnIndex("modified_date"));
            Date date = new Date(dateLong);
            // The zone is reset on every call because the formatter is built only once, so a later
            // change to the default zone is still picked up.
            DISPLAY_DATE_TIME_FORMAT.setTimeZone(TimeZone.getDefault());
            displayedDate = DISPLAY_DATE_TIME_FORMAT.format(date);
        }

        return displayedDate;
    }

    /**
     * Logs an error and returns null both for a null cursor and for a cursor without a "node_id"
     * column.
     */
    private static String getNodeId(final Cursor cursor) {
        String nodeId = null;

        if (cursor == null) {
            Log.e(TAG, "getNodeId: null cursor");
        } else {
            try {
                nodeId = cursor.getString(cursor.getColumnIndexOrThrow("node_id"));
            } catch (IllegalArgumentException e) {
                // This can only happen if the column was not part of the
                // cursor.
                Log.e(TAG, "getNodeId: Could not get node id from cursor", e);
            }
        }

        return nodeId;
    }

    private static String getNodeName(final Cursor cursor) {
        String nodeName = null;
        if (cursor != null) {
            try {
                nodeName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            } catch (IllegalArgumentException e) {
                // return null if can't find the column
            }
        }

        return nodeName;
    }


    /**
     * For each binder, the listener is removed from the old service before the new one is
     * assigned, so a binder never listens to two services. Passing null only detaches.
     */
    private void setUploadService(UploadService uploadService) {
        for (UploadViewBinder uploadViewBinder : mUploadViewBinders) {
            if (uploadViewBinder.mUploadService != null) {
                uploadViewBinder.mUploadService.removeOnUploadStateChangeListener(uploadViewBinder);
            }

            uploadViewBinder.mUploadService = uploadService;

            if (uploadViewBinder.mUploadService != null) {
                uploadViewBinder.mUploadService.addOnUploadStateChangeListener(uploadViewBinder);
            }
        }
    }

    private String getNodeKind(final int position) {
        String nodeKind = null;

        Cursor cursor = getCursor(position);
        if (cursor != null) {
            try {
                nodeKind = cursor.getString(cursor.getColumnIndexOrThrow("kind"));
            } catch (IllegalArgumentException e) {
                // return null if can't find the column
            }
        }
        return nodeKind;
    }

    /**
     * Callers implement this. It receives the row's kind, id, extension, access rule id and
     * protected flag, and returns false to disable that row.
     */
    public interface EnabledNodeFilter {
        boolean isNodeEnabled(String nodeKind, String nodeId, String nodeExt,
            String nodeAccessRuleId, boolean isProtected);
    }
}
