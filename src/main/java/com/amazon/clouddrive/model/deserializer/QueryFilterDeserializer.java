/*
 * Builds one QueryFilter from a single field of a query object. The field name goes to the
 * QueryFilter constructor, and the value, parsed by STRING_LIST_DESERIALIZER, becomes its values.
 * The parser must start on the FIELD_NAME, not on a start token, and is left wherever the list
 * deserializer finishes.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.QueryFilter;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class QueryFilterDeserializer implements JsonDeserializer {

    public static final JsonDeserializer<QueryFilter> INSTANCE = new QueryFilterDeserializer();

    @Override
    public final Object deserialize(JsonParser jp) throws IOException {
        JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL)
            return null;
        else if (jp.getCurrentToken() != JsonToken.FIELD_NAME)
            throw new JsonParseException("Expected field name, got " + t,
                    jp.getTokenLocation());
        QueryFilter filter = new QueryFilter(jp.getCurrentName());
        // Steps from the name onto its value so the list deserializer sees the value's first
        // token.
        jp.nextToken();
        if (jp.isClosed())
            throw new JsonParseException("Unexpected end of input",
                    jp.getTokenLocation());
        filter.values = SimpleListDeserializers.STRING_LIST_DESERIALIZER.deserialize(jp);
        return filter;
    }

    private QueryFilterDeserializer() { }

}
