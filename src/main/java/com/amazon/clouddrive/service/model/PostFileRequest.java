package com.amazon.clouddrive.service.model;

import com.amazon.clouddrive.model.Suppress;

import java.io.InputStream;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * This class can be used to upload a file to the Cloud Drive.
 */
public class PostFileRequest extends PostNodeRequest {
    //{{{ Variables
    /**
     * The InputStream to read data from.
     */
    private InputStream mInputStream;

    /**
     * The suppression option.
     */
    private Suppress mSuppress;

    /**
     * The size of the block to read from the InputStream and write to the OutputStream while uploading the file.
     */
    private int mBlockSize = 32768;

    /**
     * If applicable, the stream length of the POST operation.
     * By default set to 0.
     */
    private long mContentLength;

    /**
     * Whether the request should use chunked streaming.
     */
    private boolean mUseChunkedStreaming = false;

    /**
     * The size of the chunk to use for chunked streaming.
     */
    private int mChunkSize = 0;
    //}}}

    //{{{ getInputStream() method
    /**
     * The InputStream to read data from.
     */
    @JsonIgnore
    public InputStream getInputStream()
    {
        // Marked JsonIgnore like every upload setting here, so Jackson leaves the stream and these
        // options out of the serialized request.
        return mInputStream;
    }
    //}}}

    //{{{ setFileContent() method
    /**
     * Sets the InputStream to read data from to stream the file to the CloudDrive.
     *
     * @param inputStream The InputStream to read data from.
     */
    @JsonIgnore
    public void setFileContent(final InputStream inputStream)
    {
        // Only the reference is kept; nothing here reads or closes the stream, and getInputStream
        // hands back this same object.
        mInputStream = inputStream;
    }
    //}}}

    //{{{ getBlockSize() method
    /**
     * The size of the block to read from the InputStream and write to the OutputStream while uploading the file.
     */
    @JsonIgnore
    public int getBlockSize()
    {
        // Defaults to 32768 bytes, that is 32 KiB, per read and write.
        return mBlockSize;
    }
    //}}}

    //{{{ setBlockSize() method
    /**
     * Sets the size of the block to read from the InputStream and write to the OutputStream while uploading the file.
     *
     * @param blockSize The size of the block to read from the InputStream and write to the OutputStream while uploading the file.
     */
    @JsonIgnore
    public void setBlockSize(final int blockSize)
    {
        // Zero and negative sizes throw before the field changes, so a failed call keeps the
        // previous size.
        if (blockSize < 1)
            throw new IllegalArgumentException("The block size must be at the very least 1.");

        mBlockSize = blockSize;
    }
    //}}}

    //{{{ getSuppress() method
    /**
     * The suppression flag.
     */
    @JsonIgnore
    public String getSuppress()
    {
        // Null when no option was set, otherwise the option's parameter string.
        return mSuppress == null ? null : mSuppress.parameter;
    }
    //}}}

    //{{{ setSuppress() method
    /**
     * Sets the suppression flag.
     *
     * @param suppress The suppression option.
     */
    @JsonIgnore
    public void setSuppress(final Suppress suppress)
    {
        mSuppress = suppress;
    }
    //}}}

    //{{{ getContentLength() method
    /**
     * If applicable, the stream length of the POST operation.
     * By default set to 0.
     */
    @JsonIgnore
    public long getContentLength()
    {
        return mContentLength;
    }
    //}}}

    //{{{ setContentLength() method
    /**
     * Sets the stream length of the POST operation.
     *
     * @param contentLength The stream length of the POST operation.
     */
    @JsonIgnore
    public void setContentLength(final long contentLength)
    {
        // Stored as given, with no check against the stream's actual length or sign.
        mContentLength = contentLength;
    }
    //}}}

    //{{{ useChunkedStreaming() method
    /**
     * Whether the request should use chunked streaming.
     */
    @JsonIgnore
    public boolean useChunkedStreaming()
    {
        return mUseChunkedStreaming;
    }
    //}}}

    //{{{ setChunkedStreaming() method
    /**
     * Sets whether the request should use chunked streaming.
     *
     * @param useChunkedStreaming True to use chunked streaming, or false.
     */
    @JsonIgnore
    public void setChunkedStreaming(final boolean useChunkedStreaming)
    {
        // Stored independently of the chunk size; setting one does not change the other.
        mUseChunkedStreaming = useChunkedStreaming;
    }
    //}}}

    //{{{ getChunkSize() method
    /**
     * The size of the chunk to use for chunked streaming.
     */
    @JsonIgnore
    public int getChunkSize()
    {
        return mChunkSize;
    }
    //}}}

    //{{{ setChunkSize() method
    /**
     * Sets the size of the chunk to use for chunked streaming.
     *
     * @param chunkSize The size of the chunk to use for chunked streaming.
     */
    @JsonIgnore
    public void setChunkSize(final int chunkSize)
    {
        // Unlike the block size, any value is accepted here, including the default 0 and
        // negatives.
        mChunkSize = chunkSize;
    }
    //}}}
}
