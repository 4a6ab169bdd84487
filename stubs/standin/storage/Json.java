// Stand-in for the cloud storage service: JSON reading and writing for the stand-in server,
// through the Jackson 1.x streaming API.
package standin.storage;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON into Maps, Lists, Strings, Longs/Doubles, Booleans and null, and back.
 */
final class Json {
    private static final JsonFactory FACTORY = new JsonFactory();

    private Json() {
    }

    /** Parses a body; an empty body gives an empty map. */
    static Object parse(final byte[] body) throws IOException {
        if (body == null || new String(body, "UTF-8").trim().isEmpty()) {
            return new LinkedHashMap<String, Object>();
        }
        final JsonParser jp = FACTORY.createJsonParser(body);
        jp.nextToken();
        return read(jp);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(final byte[] body) throws IOException {
        final Object value = parse(body);
        if (!(value instanceof Map)) {
            throw new IOException("Not a JSON object");
        }
        return (Map<String, Object>) value;
    }

    private static Object read(final JsonParser jp) throws IOException {
        final JsonToken token = jp.getCurrentToken();
        if (token == JsonToken.START_OBJECT) {
            final Map<String, Object> map = new LinkedHashMap<String, Object>();
            while (jp.nextToken() == JsonToken.FIELD_NAME) {
                final String name = jp.getCurrentName();
                jp.nextToken();
                map.put(name, read(jp));
            }
            return map;
        } else if (token == JsonToken.START_ARRAY) {
            final List<Object> list = new ArrayList<Object>();
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                list.add(read(jp));
            }
            return list;
        } else if (token == JsonToken.VALUE_STRING) {
            return jp.getText();
        } else if (token == JsonToken.VALUE_NUMBER_INT) {
            return jp.getLongValue();
        } else if (token == JsonToken.VALUE_NUMBER_FLOAT) {
            return jp.getDoubleValue();
        } else if (token == JsonToken.VALUE_TRUE) {
            return Boolean.TRUE;
        } else if (token == JsonToken.VALUE_FALSE) {
            return Boolean.FALSE;
        } else if (token == JsonToken.VALUE_NULL) {
            return null;
        }
        throw new IOException("Unexpected JSON token " + token);
    }

    /** Writes a value built of Maps, Lists, Strings, Numbers, Booleans and null. */
    static byte[] write(final Object value) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final JsonGenerator jg = FACTORY.createJsonGenerator(out);
            write(jg, value);
            jg.close();
            return out.toByteArray();
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(final JsonGenerator jg, final Object value) throws IOException {
        if (value == null) {
            jg.writeNull();
        } else if (value instanceof Map) {
            jg.writeStartObject();
            for (final Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                jg.writeFieldName(String.valueOf(e.getKey()));
                write(jg, e.getValue());
            }
            jg.writeEndObject();
        } else if (value instanceof List) {
            jg.writeStartArray();
            for (final Object item : (List<?>) value) {
                write(jg, item);
            }
            jg.writeEndArray();
        } else if (value instanceof Boolean) {
            jg.writeBoolean((Boolean) value);
        } else if (value instanceof Long || value instanceof Integer) {
            jg.writeNumber(((Number) value).longValue());
        } else if (value instanceof Number) {
            jg.writeNumber(((Number) value).doubleValue());
        } else {
            jg.writeString(value.toString());
        }
    }

    /** Builds a map from key, value pairs. */
    static Map<String, Object> map(final Object... pairs) {
        final Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static String str(final Map<String, Object> map, final String key) {
        final Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    static List<String> strings(final Object value) {
        final List<String> list = new ArrayList<String>();
        if (value instanceof List) {
            for (final Object item : (List<Object>) value) {
                if (item != null) {
                    list.add(item.toString());
                }
            }
        } else if (value != null) {
            list.add(value.toString());
        }
        return list;
    }
}
