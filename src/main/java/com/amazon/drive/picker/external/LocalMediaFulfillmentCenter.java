/*
 * Reads local media rows from a loader-backed cursor and turns each row into a LocalMediaItem on
 * demand. Position lookups move the shared cursor before reading, so each call leaves it on the
 * requested row. The diff callbacks treat rows with the same media id as the same item. They then
 * compare every converted field to decide whether that item's content changed.
 */
package com.amazon.drive.picker.external;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;

import com.amazon.drive.fulfillmentCenter.CursorFulfillmentCenter;
import com.amazon.drive.model.Query;
import com.amazon.mixtape.provider.UnknownUriException;

import java.io.File;

final class LocalMediaFulfillmentCenter extends CursorFulfillmentCenter {

    LocalMediaFulfillmentCenter(final Context context,
                                final LoaderManager loaderManager,
                                final Query query) {
        super(context, loaderManager, query);
    }

    @Override
    public Object get(final int position) {
        assert this.cursor != null;

        this.cursor.moveToPosition(position);

        return transform(this.cursor);
    }

    private LocalMediaItem getLocalMediaItem(final int position) {
        assert this.cursor != null;

        this.cursor.moveToPosition(position);
        return transform(this.cursor);
    }

    @Override
    public long getId(final int position) {
        final LocalMediaItem localMediaItem = getLocalMediaItem(position);
        return localMediaItem.id;
    }

    @Override
    public boolean areItemsTheSame(final Cursor oldCursor,
                                   final Cursor newCursor) {
        // Identity rests only on the _ID column, so a renamed or edited file keeps its identity.
        final long oldId = oldCursor.getLong(oldCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        final long newId = newCursor.getLong(newCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        return oldId == newId;
    }

    @Override
    public boolean areContentsTheSame(final Cursor oldCursor,
                                      final Cursor newCursor) {
        // Content equality uses LocalMediaItem.equals, so a change in name, date, URI, MIME type
        // or orientation marks the row as changed.
        return transform(oldCursor).equals(transform(newCursor));
    }

    private static LocalMediaItem transform(final Cursor cursor) {
        // Get the index of the id column from the cursor.
        final int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        // Get the media id for this entry.
        final String id = cursor.getString(idColumnIndex);

        // DATA, MEDIA_TYPE and ORIENTATION are looked up with getColumnIndex, while id, name, date
        // and MIME type use getColumnIndexOrThrow and fail when the projection lacks them.
        final String dataPathString = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        final int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
        final Uri fileUri;
        // Rows without a file path fall back to a content URI built from the media id, for example
        // an image with id 42 gets the external images URI ending in /42.
        if (dataPathString != null) {
            fileUri = Uri.fromFile(new File(dataPathString));
        } else {
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                fileUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            } else {
                // A row with no path that is neither video nor image cannot be given a URI, so it
                // throws.
                throw new UnknownUriException(null);
            }
        }

        // DATE_MODIFIED is stored in seconds and is multiplied by 1000, so 1500 seconds becomes
        // 1500000 ms.
        return new LocalMediaItem(Long.parseLong(id),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L,
                fileUri,
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)));
    }
}
