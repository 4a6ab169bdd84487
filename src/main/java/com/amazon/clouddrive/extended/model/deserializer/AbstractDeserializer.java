package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.JsonFieldDeserializer;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads a JSON object into the value that createValue supplies, handing each field to the field
 * handler. A field the handler does not take is skipped whole, nested objects and arrays included.
 * A JSON null gives null; any other token than START_OBJECT throws.
 */
public abstract class AbstractDeserializer implements JsonDeserializer {

    private final JsonFieldDeserializer mFieldHandler;

    protected AbstractDeserializer(final JsonFieldDeserializer fieldHandler) {
        mFieldHandler = fieldHandler;
    }

    /** Returns a new, empty value for one JSON object. */
    protected abstract Object createValue();

    @SuppressWarnings("unchecked")
    @Override
    public final Object deserialize(final JsonParser jp) throws IOException {
        final JsonToken curToken = jp.getCurrentToken();

        if (JsonToken.VALUE_NULL == curToken) {
            return null;
        }

        if (JsonToken.START_OBJECT != curToken) {
            throw new JsonParseException("Expected start of object, got " + curToken, jp.getTokenLocation());
        }

        final Object value = createValue();

        while (JsonToken.END_OBJECT != jp.nextToken()) {
            if (JsonToken.FIELD_NAME != jp.getCurrentToken()) {
                throw new JsonParseException("Expected field name, got " + jp.getCurrentToken(),
                        jp.getTokenLocation());
            }

            final String field = jp.getCurrentName();

            // Steps onto the value; a null token means the input ended inside the object.
            if (null == jp.nextToken()) {
                throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
            }

            if (!mFieldHandler.handleField(jp, field, value)) {
                jp.skipChildren();
            }
        }

        return value;
    }

}
