/*
 * Converts between JSON byte streams and model objects by handing Jackson streaming parsers and
 * generators to the project's own deserializers and serializers. Each call builds a fresh
 * JsonFactory and wraps any I/O failure as CloudDriveException.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.service.model.serializer.JsonSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

class CloudDriveObjectMapper {

	static <T> T readStream(InputStream in, JsonDeserializer<T> deser) throws CloudDriveException {
		JsonParser jp = null;
		try {
			JsonFactory jsonFactory = new JsonFactory();
			jp = jsonFactory.createJsonParser(in);
			// Advances to the first token before delegating, so the deserializer starts on the
			// root value, for example START_OBJECT.
			jp.nextToken();
			return deser.deserialize(jp);
		} catch (IOException e) {
			throw new CloudDriveException("Failed to deserialize result from service", e);
		} finally {
			if (jp != null) {
				try {
					// A close failure is swallowed so it cannot replace the returned value or the
					// exception already being thrown.
					jp.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	static <T> void writeStream(OutputStream out, T request, JsonSerializer<T> ser) throws CloudDriveException {
		JsonGenerator generator = null;
		try {
			JsonFactory jsonFactory = new JsonFactory();
			generator = jsonFactory.createJsonGenerator(out, JsonEncoding.UTF8);
			ser.serialize(request, generator);
		} catch (IOException e) {
			throw new CloudDriveException("Failed to serialize provided request.", e);
		} finally {
			if (generator != null) {
				try {
					// Closing the generator flushes any buffered JSON into out, so callers see the
					// complete document once this returns.
					generator.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
