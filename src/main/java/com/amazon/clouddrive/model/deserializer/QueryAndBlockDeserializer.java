/*
 * Reads a JSON object whose fields each form one QueryFilter into a QueryAndBlock, or returns null
 * for a JSON null. QueryFilterDeserializer reads each field's name and its string-list value, so
 * this loop only has to advance onto the next field name.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.QueryAndBlock;
import com.amazon.clouddrive.model.QueryFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class QueryAndBlockDeserializer implements JsonDeserializer {

    public static final JsonDeserializer<QueryAndBlock> INSTANCE = new QueryAndBlockDeserializer();

    @Override
    public final Object deserialize(JsonParser jp) throws IOException {
        JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL)
            return null;
        else if (t != JsonToken.START_OBJECT)
            throw new JsonParseException("Expected start of object, got " + t,
                    jp.getTokenLocation());
        QueryAndBlock andBlock = new QueryAndBlock();
        final List<QueryFilter> filters = new ArrayList<QueryFilter>();
        // For {"x":["1"],"y":["2","3"]} this gives two filters, x then y; an empty object gives an
        // empty filter list rather than null.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            if (jp.isClosed())
                throw new JsonParseException("Unexpected end of input",
                        jp.getTokenLocation());
            filters.add(QueryFilterDeserializer.INSTANCE.deserialize(jp));
        }

        andBlock.filters = filters;
        return andBlock;
    }

    private QueryAndBlockDeserializer() { }

}
