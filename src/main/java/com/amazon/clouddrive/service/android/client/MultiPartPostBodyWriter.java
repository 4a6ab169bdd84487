/*
 * Streams a multipart/form-data upload made of a metadata part holding the request serialized as
 * JSON and, when an input stream is present, a content part carrying the file bytes. The framing
 * before and after the file is built in memory first, so the exact Content-Length is known. The
 * streaming mode can then be set before the connection's output stream is opened. The file bytes
 * are copied straight from the request's stream without holding the whole file in memory.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.exceptions.InvalidParameter;
import com.amazon.clouddrive.service.model.PostFileRequest;
import com.amazon.clouddrive.service.model.serializer.PostNodeRequestSerializer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Writes all the pieces of the multipart upload and gets the stream ready to be dumped onto the wire.
 * 
 */
class MultiPartPostBodyWriter implements PostRequestWriter {
	private final PostFileRequest	mRequest;

	MultiPartPostBodyWriter(PostFileRequest request) {
		mRequest = request;
	}

	@Override
	public void writeToConnection(HttpURLConnection conn) throws CloudDriveException {
		// The name and content type are required even when there is no input stream, although only
		// the content part writes them.
		AssertUtils.assertNotNull(mRequest.getName(), "The file name is required when posting to Cloud Drive.");
		AssertUtils.assertNotNull(mRequest.getContentProperties(),
				"The content type is required when posting to Cloud Drive");
		AssertUtils.assertNotNull(mRequest.getContentProperties().getContentType(),
				"The content type is required when posting to Cloud Drive");

		try {
			// create the buffers that construct the file and get ready with the stream
			ByteArrayOutputStream bodyBeforeFileContents = createBodyBeforeFileContents();
			ByteArrayOutputStream bodyAfterFileContents = createBodyAfterFileContents();

			// Sums both framing buffers and the declared file length, for example 300 bytes
			// before, 9 after and a 1000-byte file give 1309. getContentLength must match the
			// bytes the stream yields.
			long contentLength = bodyBeforeFileContents.size() + bodyAfterFileContents.size()
					+ mRequest.getContentLength();

			// Must run before getOutputStream, because HttpURLConnection accepts a streaming mode
			// only while the connection is not yet opened.
			enableStreamingMode(conn, contentLength);
			conn.setRequestProperty("Content-Length", Long.toString(contentLength));

			OutputStream out = conn.getOutputStream();
			// copy all the bytes of the request to the connection
			bodyBeforeFileContents.writeTo(out);
			// Without an input stream the body holds only the metadata part and the closing
			// boundary.
			if (mRequest.getInputStream() != null) {
				copyInputStream(out);
			}
			bodyAfterFileContents.writeTo(out);
		} catch (IOException e) {
			throw new CloudDriveException("Failed to build the post body", e);
		}
	}

	private ByteArrayOutputStream createBodyAfterFileContents() throws IOException {
		// closing segment
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(output);
		// The CRLF ending the file bytes is written only when a content part exists, so the
		// closing boundary follows either the file or the metadata part's own line end.
		if (mRequest.getInputStream() != null) {
			out.writeBytes(LINE_END);
		}
		out.writeBytes(BODY_END);
		out.flush();
		return output;
	}

	private ByteArrayOutputStream createBodyBeforeFileContents() throws IOException, CloudDriveException {
		// write the heading
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(output);
		out.writeBytes(BODY_SEPARATOR);
		out.writeBytes(META_DATA_HEADING);
		out.writeBytes(LINE_END);
		// write out the JSON request
		CloudDriveObjectMapper.writeStream(out, mRequest, PostNodeRequestSerializer.INSTANCE);
		out.writeBytes(LINE_END);

		if (mRequest.getInputStream() != null) {
			// write the file name
			out.writeBytes(BODY_SEPARATOR);
			out.writeBytes(CONTENT_DATA_HEADING_HEAD);
			// The file name is URL-encoded before it goes into the filename attribute, for example
			// "my file.txt" becomes my+file.txt.
			out.writeBytes(URLEncoder.encode(mRequest.getName(), "UTF-8"));
			out.writeBytes(CONTENT_DATA_HEADING_TAIL);
			// write the content type
			out.writeBytes(String.format(CONTENT_TYPE_HEADING, mRequest.getContentProperties().getContentType()));
			out.writeBytes(LINE_END);

			out.flush();
		}

		return output;
	}

	private void enableStreamingMode(HttpURLConnection conn, long contentLength) throws InvalidParameter {
		// Chunked mode needs no total length, so only the fixed-length branch enforces the int
		// limit that setFixedLengthStreamingMode(int) imposes.
		if (mRequest.useChunkedStreaming()) {
			conn.setChunkedStreamingMode(mRequest.getChunkSize());
			conn.setRequestProperty("Transfer-Encoding", "chunked");
		} else {
			if (contentLength > Integer.MAX_VALUE) {
				throw new InvalidParameter(
						"The file is too large to be uploaded through the fixed length streaming mode. "
								+ "Use the chunked mode instead.");
			}
			// The cast is exact because the check above keeps the length within Integer.MAX_VALUE.
			conn.setFixedLengthStreamingMode((int) contentLength);
		}
	}

	private void copyInputStream(OutputStream out) throws IOException {
		InputStream in = null;
		try {
			in = mRequest.getInputStream();
			// This writer takes over the request's input stream and closes it once the copy ends
			// or fails, and it reads in chunks of the request's block size.
			byte[] buffer = new byte[mRequest.getBlockSize()];
			int read = -1;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	@Override
	public String getContentType() {
		// Advertises the same boundary that every part separator uses, so the server can split the
		// parts.
		return HEADER_CONTENT_TYPE;
	}

	/** Carriage and new-line char. */
	static final String	LINE_END					= "\r\n";
	private static final String	TWO_HYPHENS					= "--";
	static final String	BOUNDARY					= "*****";
	/**
	 * A separator is "--" plus the boundary plus CRLF, and the final boundary ends with a trailing
	 * "--" instead.
	 */
	static final String	BODY_SEPARATOR				= TWO_HYPHENS + BOUNDARY + LINE_END;
	static final String	BODY_END					= TWO_HYPHENS + BOUNDARY + TWO_HYPHENS;

	static final String	CONTENT_DATA_HEADING_HEAD	= "Content-Disposition: form-data; name=\"content\"; filename=\"";
	static final String	CONTENT_DATA_HEADING_TAIL	= "\"" + LINE_END;
	static final String	META_DATA_HEADING			= "Content-Disposition: form-data; name=\"metadata\"" + LINE_END;
	static final String	CONTENT_TYPE_HEADING		= "Content-Type: %s" + LINE_END;

	static final String	HEADER_CONTENT_TYPE			= "multipart/form-data;boundary=" + BOUNDARY;
}
