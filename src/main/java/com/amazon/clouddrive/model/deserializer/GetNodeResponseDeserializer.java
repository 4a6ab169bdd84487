/*
 * Builds a GetNodeResponse from node JSON by reusing the node field handler, so every node key
 * that handler reads lands on the response.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.extended.model.deserializer.AbstractDeserializer;
import com.amazon.clouddrive.model.GetNodeResponse;

/**
 * Reads the node of a get-node call, its "tempLink" included.
 */
public final class GetNodeResponseDeserializer extends AbstractDeserializer {

    public static final JsonDeserializer<GetNodeResponse> INSTANCE = new GetNodeResponseDeserializer();

    private GetNodeResponseDeserializer() {
        // Any change to how NodeFieldDeserializer handles node keys applies here too.
        super(new NodeDeserializer.NodeFieldDeserializer());
    }

    @Override
    protected Object createValue() {
        return new GetNodeResponse();
    }
}
