/*
 * Serializes a request object with its JsonSerializer straight onto the connection's output stream
 * as UTF-8 JSON, and reports the content type the operation sends with it.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.model.serializer.JsonSerializer;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Sends one request object as a JSON body.
 */
public class SinglePartPostRequestWriter<T> implements PostRequestWriter {
    /**
     * One factory is shared by all instances; each write gets its own generator from it.
     */
    static final JsonFactory JSON_FACTORY = new JsonFactory();

    private final T mRequest;
    private final JsonSerializer<T> mSerializer;

    public SinglePartPostRequestWriter(final T request, final JsonSerializer<T> serializer) {
        mRequest = request;
        mSerializer = serializer;
    }

    @Override
    public String getContentType() {
        // The service reads JSON bodies sent under this type.
        return "application/x-www-form-urlencoded";
    }

    @Override
    public void writeToConnection(final HttpURLConnection connection) throws IOException {
        final OutputStream out = connection.getOutputStream();
        final JsonGenerator generator = JSON_FACTORY.createJsonGenerator(out, JsonEncoding.UTF8);
        mSerializer.serialize(mRequest, generator);
        // The generator buffers, and without this flush the tail of the JSON could stay unsent.
        // Neither the generator nor the stream is closed here, so the caller of writeToConnection
        // keeps control of the stream.
        generator.flush();
    }
}
