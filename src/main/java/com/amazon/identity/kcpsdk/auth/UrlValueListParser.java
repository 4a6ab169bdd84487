/*
 * Turns each child element of the given element into a UrlValuePair, taken from that child's url
 * and value sub-elements, in document order. A null element gives an empty list.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.ErrorCodeMatcher;
import com.amazon.identity.kcpsdk.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class UrlValueListParser {
    public static List<UrlValuePair> parseUrlValues(Element element) {
        ArrayList pairs = new ArrayList();
        if (element != null) {
            NodeList childNodes = element.getChildNodes();

            for(int i = 0; i < childNodes.getLength(); ++i) {
                Node node = childNodes.item(i);
                // Node type 1 is an element node; text and comment nodes between entries are
                // skipped.
                if (node.getNodeType() == 1) {
                    Element entryElement = (Element)node;
                    Element urlElement = ErrorCodeMatcher.getChildElement(entryElement, "url");
                    Element valueElement = ErrorCodeMatcher.getChildElement(entryElement, "value");
                    String url = ErrorCodeMatcher.getElementText(urlElement);
                    String value = ErrorCodeMatcher.getElementText(valueElement);
                    UrlValuePair pair = new UrlValuePair();
                    // Null or empty text leaves the field null, so an entry missing either part
                    // still adds a pair with that field null instead of being dropped.
                    if (!StringUtils.isNullOrEmpty(url)) {
                        pair.url = url;
                    }

                    if (!StringUtils.isNullOrEmpty(value)) {
                        pair.mValue = value;
                    }

                    pairs.add(pair);
                }
            }
        }

        return pairs;
    }
}
