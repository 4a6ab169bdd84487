package com.amazon.clouddrive.service.model.serializer;

import java.util.List;

/**
 * Writes a document's authors: a list of strings, as an id list is written.
 */
public final class AuthorListSerializer {

    public static final JsonSerializer<List<String>> INSTANCE = ObjectIdListSerializer.INSTANCE;

    private AuthorListSerializer() {
    }
}
