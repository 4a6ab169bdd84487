/*
 * Field handler for bulk responses that reads errorMap through ErrorMapDeserializer and message as
 * a string onto a BulkResponse.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.BulkResponse;
import com.amazon.clouddrive.model.deserializer.JsonFieldDeserializer;
import com.amazon.clouddrive.model.deserializer.SimpleDeserializers;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

final class BulkResponseFieldDeserializer implements JsonFieldDeserializer<BulkResponse> {

    @Override
    public <U extends BulkResponse> boolean handleField(final JsonParser jp, final String field,
            final U value) throws IOException {
        // True means the field's value was consumed.
        final boolean retval;
        final BulkResponse node = value;

        if ("errorMap".equals(field)) {
            node.setErrorMap(ErrorMapDeserializer.INSTANCE.deserialize(jp));
            retval = true;
        } else if ("message".equals(field)) {
            node.setMessage(SimpleDeserializers.deserializeString(jp));
            retval = true;
        } else {
            // Any other field name returns false without reading, so the parser stays on the value
            // and the caller decides what to do with it.
            retval = false;
        }

        return retval;
    }

}
