/*
 * Turns a JSON array of subscription problems into a list, handing each element to
 * SubscriptionProblemDeserializer.INSTANCE. The parser must already sit on the value's first
 * token. A JSON null gives null, an array gives a list, and any other token raises
 * JsonParseException. On return the parser rests on the closing END_ARRAY, so a caller walking an
 * enclosing object can call nextToken to reach the next field.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.SubscriptionProblem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SubscriptionProblemListDeserializer implements JsonDeserializer<List<SubscriptionProblem>> {

    /**
     * Cached instance of this class
     */
    public static final JsonDeserializer<List<SubscriptionProblem>> INSTANCE = new SubscriptionProblemListDeserializer();

    /**
     * Private constructor for the single instance of this class
     */
    private SubscriptionProblemListDeserializer() {
        // no op
    }

    /* (non-Javadoc)
     * @see com.amazon.clouddrive.service.model.deserializer.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser)
     */
    @Override
    @CheckForNull
    public List<SubscriptionProblem> deserialize(final JsonParser parser) throws IOException {
        final List<SubscriptionProblem> returnObject;
        JsonToken currentToken = parser.getCurrentToken();
        if (currentToken == JsonToken.VALUE_NULL) {
            returnObject = null;
        } else if (currentToken == JsonToken.START_ARRAY) {
            returnObject = new ArrayList<SubscriptionProblem>();
            // Each pass steps onto one element's first token, so [a, b] runs the loop twice and []
            // returns an empty list rather than null. The element deserializer must leave the
            // parser on that element's last token for the next step to line up.
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                returnObject.add(SubscriptionProblemDeserializer.INSTANCE.deserialize(parser));
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + currentToken, parser.getTokenLocation());
        }
        return returnObject;
    }


}
