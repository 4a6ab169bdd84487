/*
 * Turns a streamed XML response body into a DeregisterDeviceResponse. parseBodyChunk appends each
 * chunk to an XmlResponseBuffer. onBodyComplete then reads the whole parsed document at once.
 * getResult stays null until the body completes, and stays null for good if the XML could not be
 * parsed, in which case a malformed-body parse error is set instead.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.FirsErrorParser;
import com.amazon.identity.kcpsdk.common.ParseError;
import com.amazon.identity.kcpsdk.common.WebResponseParser;
import com.amazon.identity.kcpsdk.common.XmlResponseBuffer;

import org.w3c.dom.Document;

public class DeregisterDeviceResponseParser extends WebResponseParser {
    private final XmlResponseBuffer documentParser = new XmlResponseBuffer();
    private DeregisterDeviceResponse response;

    @Override
    public final Object getResult() {
        return this.response;
    }

    public DeregisterDeviceResponseParser() {
        super(DeregisterDeviceResponseParser.class.getName());
    }

    @Override
    protected final void parseBodyChunk(byte[] data, long length) {
        this.documentParser.append(data, length);
    }

    @Override
    protected final void onBodyComplete() {
        Document document = this.documentParser.getDocument();
        if (document == null) {
            this.setParseError(ParseError.ParseErrorMalformedBody);
        } else {
            DeregisterDeviceResponse deregisterResponse = new DeregisterDeviceResponse();
            // Every recognized error type collapses into the single Failed error, so which error
            // the server reported is not kept.
            if (FirsErrorParser.parseErrorType(document) != null) {
                deregisterResponse.error = new DeregisterDeviceError(DeregisterDeviceErrorType.DeregisterDeviceErrorTypeFailed);
            }

            this.response = deregisterResponse;
        }
    }
}
