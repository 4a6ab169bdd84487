/*
 * Builds a list of CloudDriveSubscription objects from a JSON array read token by token, passing
 * each element to CloudDriveSubscriptionDeserializer.INSTANCE. The caller must already have moved
 * the parser onto the value. Null maps to null, an array to a list, and any other token to
 * JsonParseException.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.CloudDriveSubscription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SubscriptionsListDeserializer implements JsonDeserializer<List<CloudDriveSubscription>> {

    /**
     * Cached instance of this class
     */
    public static final JsonDeserializer<List<CloudDriveSubscription>> INSTANCE = new SubscriptionsListDeserializer();

    /**
     * Private constructor for the single instance of this class
     */
    private SubscriptionsListDeserializer() {
        // no op
    }

    /* (non-Javadoc)
     * @see com.amazon.clouddrive.service.model.deserializer.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser)
     */
    @Override
    @CheckForNull
    public List<CloudDriveSubscription> deserialize(final JsonParser parser) throws IOException {
        final List<CloudDriveSubscription> returnObject;
        JsonToken currentToken = parser.getCurrentToken();
        if (currentToken == JsonToken.VALUE_NULL) {
            returnObject = null;
        } else if (currentToken == JsonToken.START_ARRAY) {
            returnObject = new ArrayList<CloudDriveSubscription>();
            // Runs once per element and stops on END_ARRAY, so the parser ends on the closing
            // bracket and an empty array yields an empty list.
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                if (parser.isClosed()) {
                    // If the input ends before the closing bracket, nextToken returns null, which
                    // never equals END_ARRAY. This check ends the loop there with a parse error.
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                returnObject.add(CloudDriveSubscriptionDeserializer.INSTANCE.deserialize(parser));
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + currentToken, parser.getTokenLocation());
        }
        return returnObject;
    }


}
