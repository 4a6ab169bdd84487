package com.amazon.identity.kcpsdk.common;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Collects an XML body in chunks and parses it at the end.
 */
public final class XmlResponseBuffer {
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public void append(byte[] data, long length) {
        mBuffer.write(data, 0, (int) length);
    }

    /** @return the document, or null when the body is not well-formed XML */
    public Document getDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(mBuffer.toByteArray()));
        } catch (Exception e) {
            return null;
        }
    }
}
