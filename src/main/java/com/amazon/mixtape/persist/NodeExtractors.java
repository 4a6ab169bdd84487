package com.amazon.mixtape.persist;

import com.amazon.clouddrive.extended.model.NodeExtended;

import java.util.Collections;
import java.util.List;

/**
 * Takes the nodes out of the storage client's responses, for the metadata store.
 */
public final class NodeExtractors {

    private NodeExtractors() {
    }

    /** Takes the nodes out of one kind of response. */
    public interface NodeExtractor<R> {
        List<NodeExtended> getNodes(R response);
    }

    /** For a response that is itself the node (create, move, rename, trash). */
    public static final NodeExtractor<NodeExtended> NODE_RESPONSE_EXTRACTOR = new NodeExtractor<NodeExtended>() {
        @Override
        public List<NodeExtended> getNodes(final NodeExtended response) {
            return Collections.singletonList(response);
        }
    };
}
