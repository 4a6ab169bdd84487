package com.amazon.identity.kcpsdk.common;

import org.w3c.dom.Element;

/**
 * A piece of XML (attribute, text) that adds itself to an element.
 */
public abstract class XmlContent {
    abstract void applyTo(Element element);
}
