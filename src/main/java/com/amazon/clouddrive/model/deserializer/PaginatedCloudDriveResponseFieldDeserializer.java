/*
 * Fills the paging fields of any PaginatedCloudDriveResponse subtype: nextToken as a string and
 * count as an integer, with the parser already on the field's value.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.PaginatedCloudDriveResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class PaginatedCloudDriveResponseFieldDeserializer implements JsonFieldDeserializer<PaginatedCloudDriveResponse> {

    @Override
    public <U extends PaginatedCloudDriveResponse> boolean handleField(JsonParser jp, String fieldName, U object)
            throws IOException {
        boolean valueSet = true;
        if ("nextToken".equals(fieldName))
            object.nextToken = SimpleDeserializers.deserializeString(jp);
        else if ("count".equals(fieldName))
            object.count = SimpleDeserializers.deserializeInteger(jp);
        else
            valueSet = false;
        // False tells the caller the value was left unread, so it can skip it or try another
        // handler.
        return valueSet;
    }

}
