package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.NodeInfo;

import java.util.List;

/**
 * Writes a node's assets: a list of nodes.
 */
public final class AssetsSerializer {

    public static final JsonSerializer<List<NodeInfo>> INSTANCE = NodeInfoListSerializer.INSTANCE;

    private AssetsSerializer() {
    }
}
