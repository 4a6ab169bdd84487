package com.amazon.clouddrive.service.model.serializer;

import java.util.Map;

/**
 * Writes the video details of a file as a map of strings.
 */
public final class VideoPropertiesSerializer {

    public static final JsonSerializer<Map<String, String>> INSTANCE = PropertyMapSerializer.INSTANCE;

    private VideoPropertiesSerializer() {
    }
}
