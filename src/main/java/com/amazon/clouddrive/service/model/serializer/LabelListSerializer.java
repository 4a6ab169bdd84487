package com.amazon.clouddrive.service.model.serializer;

import java.util.List;

/**
 * Writes a node's labels: a list of strings, as an id list is written.
 */
public final class LabelListSerializer {

    public static final JsonSerializer<List<String>> INSTANCE = ObjectIdListSerializer.INSTANCE;

    private LabelListSerializer() {
    }
}
