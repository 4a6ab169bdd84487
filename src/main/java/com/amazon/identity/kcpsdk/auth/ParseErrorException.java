/*
 * Checked exception carrying a ParseError. Its message is the error's name, or the text "null"
 * when the error is null.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.ParseError;

public class ParseErrorException extends Exception {
    public final ParseError parseError;

    public ParseErrorException(ParseError parseError) {
        super(String.valueOf(parseError));
        this.parseError = parseError;
    }
}
