package com.amazon.identity.auth.device.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils
{
    public static final String TAG = IoUtils.class.getName();

    private IoUtils()
    {
    }

    public static void closeQuietly(final Closeable closeable)
    {
        if (closeable != null)
        {
            // the close operation can throw IOException, but we don't want to propagate it,
            // if there is already another exception thrown. this is usually called from the
            // finally block anyway and the context is that we want to close the resource
            // quietly.
            try
            {
                // Close failures are logged only and never rethrown.
                closeable.close();
            }
            catch (IOException e)
            {
                AppLog.error(TAG, "IOException thrown closing input stream");
            }
        }
    }

    /**
     * Reads until end of stream and returns null for a null stream. The stream is not closed here.
     */
    public static byte[] readAll(final InputStream in) throws IOException
    {
        byte[] result = null;

        if (in != null)
        {
            final ByteArrayOutputStream buf = new ByteArrayOutputStream();
            final byte[] bytes = new byte[1024];
            int n;
            do
            {
                n = in.read(bytes);
                // read returns -1 only at end of stream. A 0 count just loops again.
                if (n >= 0)
                {
                    buf.write(bytes, 0, n);
                }
            }
            while (n >= 0);

            result = buf.toByteArray();
        }

        return result;
    }

    /**
     * out is always closed, even when the write fails. Close errors are swallowed, so only write
     * failures propagate.
     */
    public static void writeAll(final OutputStream out, final byte[] data) throws IOException
    {
        try
        {
            out.write(data);
        }
        finally
        {
            closeQuietly(out);
        }
    }
}
