/*
 * Deserializer for MoveNodeToTrashExtendedResponse that walks the JSON object itself instead of
 * extending AbstractDeserializer. It reuses the base MoveNodeToTrashResponseFieldDeserializer for
 * every field and skips any field that handler declines. A JSON null returns null, and any other
 * token that does not start an object throws a JsonParseException.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.MoveNodeToTrashExtendedResponse;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.MoveNodeToTrashResponseDeserializer;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Deserialization class for {@link MoveNodeToTrashExtendedResponse}.
 */
public final class MoveNodeToTrashExtendedResponseDeserializer implements JsonDeserializer {
    /** Cached singleton instance. */
    public static final JsonDeserializer<MoveNodeToTrashExtendedResponse> INSTANCE;

    static {
        INSTANCE = new MoveNodeToTrashExtendedResponseDeserializer();
    }

    /**
     * A single handler built in the constructor serves every call.
     */
    private final MoveNodeToTrashResponseDeserializer.MoveNodeToTrashResponseFieldDeserializer mFieldHandler;

    private MoveNodeToTrashExtendedResponseDeserializer() {
        mFieldHandler = new MoveNodeToTrashResponseDeserializer.MoveNodeToTrashResponseFieldDeserializer();
    }

    @Override
    public Object deserialize(JsonParser jp) throws IOException {
        // The parser must already be on the value's first token, since it is checked before any
        // advance.
        final JsonToken curToken = jp.getCurrentToken();

        if (JsonToken.VALUE_NULL == curToken) {
            return null;
        }

        if (JsonToken.START_OBJECT != curToken) {
            throw new JsonParseException("Expected start of object, got " + curToken, jp.getTokenLocation());
        }

        final MoveNodeToTrashExtendedResponse node = new MoveNodeToTrashExtendedResponse();

        while (true) {
            // Each pass advances once; END_OBJECT ends the object, otherwise a field name must
            // follow.
            if (JsonToken.END_OBJECT == jp.nextToken()) {
                break;
            }

            if (JsonToken.FIELD_NAME != jp.getCurrentToken()) {
                throw new JsonParseException("Expected field name, got " + curToken, jp.getTokenLocation());
            }

            final String field = jp.getCurrentName();

            // Moves onto the field's value so the handler reads from it; null means the input
            // ended early.
            if (null == jp.nextToken()) {
                throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
            }

            if (!mFieldHandler.handleField(jp, field, node)) {
                // skipChildren passes over a declined nested object or array whole and does
                // nothing for a scalar, so the next loop starts at the following field.
                jp.skipChildren();
            }
        }
        // The returned response has only the recognized fields set, and the parser is left on
        // END_OBJECT.
        return node;
    }

}
