/*
 * Mutable holder of public fields describing one upload request, which callers fill in by direct
 * assignment.
 */
package com.amazon.mixtape.upload;

import android.net.Uri;

/**
 * Holds the parameters of an upload request.
 *
 */
public final class UploadRequestBuilder {
    public String mName;
    public String mMd5;
    public String mAppData;
    public String mAccountId;
    public String mParentId;
    public Uri mFileUri;
    public String mContentDate;
    public String mCategory;
    public String mCdsPath;
    /**
     * Defaults to -1 until a caller assigns a size.
     */
    public long mFileSize = -1;
    public int mPriority = 0;
    public String mQueue;
    public boolean mSuppressDeduplication = false;
    public boolean mRenameOnNameConflict = false;
}
