/*
 * Reads a move-to-trash response as a node. Its field handler first offers each key to the node
 * handler from NodeDeserializer and tries "location" only for a key that handler refuses.
 * createValue makes a MoveNodeToTrashResponse, so the node fields that the node handler accepts
 * and the location land on the same object.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.extended.model.deserializer.AbstractDeserializer;
import com.amazon.clouddrive.model.IEditableNode;
import com.amazon.clouddrive.model.MoveNodeToTrashResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads the node a move-to-trash call returns, with its "location".
 */
public final class MoveNodeToTrashResponseDeserializer extends AbstractDeserializer {

    public static final JsonDeserializer<MoveNodeToTrashResponse> INSTANCE = new MoveNodeToTrashResponseDeserializer();

    private MoveNodeToTrashResponseDeserializer() {
        super(new MoveNodeToTrashResponseFieldDeserializer());
    }

    @Override
    protected Object createValue() {
        return new MoveNodeToTrashResponse();
    }

    /** The node keys, then "location" on a MoveNodeToTrashResponse. */
    public static final class MoveNodeToTrashResponseFieldDeserializer extends NodeDeserializer.NodeFieldDeserializer {

        @Override
        public <U extends IEditableNode> boolean handleField(final JsonParser jp, final String field, final U u)
                throws IOException {
            // This relies on super returning false without moving the parser, so the value is
            // still unread when "location" is checked; a node key is never read twice.
            if (super.handleField(jp, field, u)) {
                return true;
            }
            // The instanceof check lets this handler serve other IEditableNode targets, which get
            // false for "location" as for any unknown key.
            if (u instanceof MoveNodeToTrashResponse && "location".equals(field)) {
                ((MoveNodeToTrashResponse) u).location = SimpleDeserializers.deserializeString(jp);
                return true;
            }
            return false;
        }
    }
}
