/*
 * Reads a splash response. AbstractDeserializer creates an empty GetSplashResponse through
 * createValue and passes each key to the anonymous handler here, which sets splashId or url and
 * refuses the rest.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.GetSplashResponse;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.JsonFieldDeserializer;
import com.amazon.clouddrive.model.deserializer.SimpleDeserializers;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Deserialization class for {@link GetSplashResponse}: "splashId" and "url".
 */
public final class GetSplashResponseDeserializer extends AbstractDeserializer {
    /** Cached singleton instance. */
    public static final JsonDeserializer<GetSplashResponse> INSTANCE;

    static {
        INSTANCE = new GetSplashResponseDeserializer();
    }

    /**
     * Called once per JSON object, after the null and start-of-object checks, so each read fills a
     * fresh response.
     */
    @Override
    protected Object createValue() {
        return new GetSplashResponse();
    }

    private GetSplashResponseDeserializer() {
        super(new JsonFieldDeserializer<GetSplashResponse>() {
            @Override
            public <U extends GetSplashResponse> boolean handleField(final JsonParser jp,
                    final String field, final U u) throws IOException {
                // Keys are matched exactly, case included. A key such as "URL" is refused and
                // skipped, which leaves url null.
                if ("splashId".equals(field)) {
                    u.splashId = SimpleDeserializers.deserializeString(jp);
                } else if ("url".equals(field)) {
                    u.url = SimpleDeserializers.deserializeString(jp);
                } else {
                    return false;
                }
                return true;
            }
        });
    }

}
