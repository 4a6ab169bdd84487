/*
 * Reads a JSON array of objects into a List of QueryAndBlock, handing each element to
 * QueryAndBlockDeserializer, and returns null for a JSON null. Each element call leaves the parser
 * on that element's END_OBJECT, so nextToken moves on to the next element or to the closing
 * END_ARRAY; a null element is added as null.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.QueryAndBlock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class QueryAndBlockListDeserializer implements JsonDeserializer {

    public static final JsonDeserializer<List<QueryAndBlock>> INSTANCE = new QueryAndBlockListDeserializer();

    @Override
    public final Object deserialize(JsonParser jp) throws IOException {
        JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL)
            return null;
        else if (t != JsonToken.START_ARRAY)
            throw new JsonParseException("Expected start of array, got " + t,
                    jp.getTokenLocation());
        final List<QueryAndBlock> list = new ArrayList<QueryAndBlock>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            // Truncated input makes nextToken return null rather than END_ARRAY, and this check
            // turns that into a parse error.
            if (jp.isClosed())
                throw new JsonParseException("Unexpected end of input",
                        jp.getTokenLocation());
            list.add(QueryAndBlockDeserializer.INSTANCE.deserialize(jp));
        }

        return list;
    }

    private QueryAndBlockListDeserializer() { }

}
