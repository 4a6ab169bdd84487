package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.handlers.ProgressListener;
import com.amazon.clouddrive.model.OverwriteFileRequest;

/**
 * Sends the new bytes of an existing file node: a multipart body with only the "content" part.
 */
public class OverwriteRequestBodyWriter extends MultiPartRequestBodyWriter {

    public OverwriteRequestBodyWriter(final OverwriteFileRequest request, final ProgressListener progressListener) {
        super(null, request.mInputStream, request.mContentLength, request.mNodeID, progressListener, false);
    }
}
