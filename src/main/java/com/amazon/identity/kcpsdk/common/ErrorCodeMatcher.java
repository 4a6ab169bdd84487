package com.amazon.identity.kcpsdk.common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads error elements of the form &lt;error&gt;&lt;code&gt;CODE&lt;/code&gt;...&lt;/error&gt;.
 */
public final class ErrorCodeMatcher {
    private ErrorCodeMatcher() {
    }

    /** @return the trimmed text of the element, or null for no element */
    public static String getElementText(Element element) {
        return element == null ? null : element.getTextContent().trim();
    }

    /** @return the first child element with this name, or null */
    public static Element getChildElement(Element element, String name) {
        if (element == null) {
            return null;
        }
        final NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }

    public static boolean matches(Element errorElement, String code) {
        return code != null && code.equals(getElementText(getChildElement(errorElement, "code")));
    }
}
