package com.amazon.clouddrive.service.model.serializer;

import java.util.Map;

/**
 * Writes the image details of a file as a map of strings.
 */
public final class ImagePropertiesSerializer {

    public static final JsonSerializer<Map<String, String>> INSTANCE = PropertyMapSerializer.INSTANCE;

    private ImagePropertiesSerializer() {
    }
}
