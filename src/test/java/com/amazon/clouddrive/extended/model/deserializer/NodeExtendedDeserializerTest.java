/*
 * Feeds a hand-written listing response to the Jackson 1.x streaming parser and runs the listing
 * deserializer over it. It checks that known fields are read, including nested objects, lists and
 * typed numbers. Keys the model does not check are stepped over at any depth without disturbing
 * the fields that follow them.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.clouddrive.extended.model.ListNodesExtendedResponse;
import com.amazon.clouddrive.extended.model.NodeExtended;

import java.util.Arrays;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.Test;

public class NodeExtendedDeserializerTest {

    @Test
    public void listingSkipsUnknownKeysAndReadsNestedContentProperties() throws Exception {
        // Several keys here are never checked, and some of them hold nested arrays and objects
        // ("extra", "assets", "settings.other", "document", "tail"). A skip that misjudged nesting
        // would shift every later key, including the second node and nextToken.
        final String json = "{\"count\":2,\"extra\":{\"a\":[1,{\"b\":2}]},\"data\":["
                + "{\"id\":\"n1\",\"name\":\"a.jpg\",\"kind\":\"FILE\",\"assets\":[{\"id\":\"x\"}],"
                + "\"parents\":[\"root\",\"p2\"],\"settings\":{\"favorite\":true,\"other\":[1]},"
                + "\"contentProperties\":{\"size\":12,\"md5\":\"m\",\"document\":{\"title\":\"t\"},"
                + "\"contentDate\":\"2016-01-02T03:04:05.000Z\",\"image\":{\"width\":\"4\"}},"
                + "\"version\":3,\"shareURL\":null,\"status\":\"AVAILABLE\"},"
                + "{\"id\":\"n2\",\"labels\":[],\"isRoot\":true}],\"nextToken\":null,\"tail\":\"t\"}";
        final JsonParser jp = new JsonFactory().createJsonParser(json);
        // The parser is moved onto the opening brace first, because deserialize is handed a parser
        // that already stands on the object's first token.
        jp.nextToken();

        final ListNodesExtendedResponse response = ListNodesExtendedResponseDeserializer.INSTANCE.deserialize(jp);

        assertEquals(Integer.valueOf(2), response.count);
        // A JSON null for nextToken gives a null field, not the text "null".
        assertNull(response.nextToken);
        assertEquals(2, response.getData().size());
        final NodeExtended first = response.getData().get(0);
        assertEquals("n1", first.getId());
        assertEquals("AVAILABLE", first.getStatus());
        assertEquals(Arrays.asList("root", "p2"), first.getParents());
        assertEquals(Boolean.TRUE, first.settings.favorite);
        // size arrives as a JSON number and is read as a Long. Image width arrives as the string
        // "4" and stays a string in the image map.
        assertEquals(Long.valueOf(12), first.getContentProperties().getSize());
        assertEquals("m", first.getContentProperties().getMd5());
        assertEquals("2016-01-02T03:04:05.000Z", first.getContentProperties().getContentDate());
        assertEquals("4", first.getContentProperties().getImage().get("width"));
        assertEquals(Long.valueOf(3), first.version);
        assertEquals("n2", response.getData().get(1).id);
        assertEquals(Boolean.TRUE, response.getData().get(1).isRoot);
        // An empty "labels" array gives an empty list, not null.
        assertEquals(0, response.getData().get(1).labels.size());
    }
}
