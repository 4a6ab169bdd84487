/*
 * Singleton deserializer for ListChildrenExtendedResponse. createValue supplies the empty
 * response, and the nested handler extends the paginated response field handler so the pagination
 * fields are read there. The data array is read here as a list of NodeExtended through
 * ExtendedDeserializers into mData.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.ListChildrenExtendedResponse;
import com.amazon.clouddrive.model.PaginatedCloudDriveResponse;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.PaginatedCloudDriveResponseFieldDeserializer;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Deserialization class for {@link ListChildrenExtendedResponse}.
 */
public final class ListChildrenExtendedResponseDeserializer extends AbstractDeserializer {
    /** Cached singleton instance. */
    public static final JsonDeserializer<ListChildrenExtendedResponse> INSTANCE;

    static {
        INSTANCE = new ListChildrenExtendedResponseDeserializer();
    }

    @Override
    protected Object createValue() {
        return new ListChildrenExtendedResponse();
    }

    /**
     * The private constructor keeps INSTANCE as the only instance and installs the field handler.
     */
    private ListChildrenExtendedResponseDeserializer() {
        super(new ListChildrenExtendedResponseFieldDeserializer());
    }

    @SuppressWarnings("javadoc")
    static final class ListChildrenExtendedResponseFieldDeserializer extends
            PaginatedCloudDriveResponseFieldDeserializer {
        @Override
        public <U extends PaginatedCloudDriveResponse> boolean handleField(final JsonParser jp,
                final String field, final U u) throws IOException {
            boolean retval = true;

            // Pagination fields are tried first, so data is read here only if the parent handler
            // declines it.
            if (!super.handleField(jp, field, u)) {
                // The handler accepts any paginated response; only this type gets its data field
                // set.
                if (u instanceof ListChildrenExtendedResponse) {
                    final ListChildrenExtendedResponse node = (ListChildrenExtendedResponse) u;

                    if ("data".equals(field)) {
                        // Each array element goes through NodeExtendedDeserializer, so children
                        // come back as NodeExtended objects.
                        node.mData = ExtendedDeserializers.LIST_NODE_EXTENDED_DESERIALIZER.deserialize(jp);
                        return retval;
                    }
                }

                // False means the value was not read and is left to the caller.
                retval = false;
            }

            return retval;
        }
    }

}
