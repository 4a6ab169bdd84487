/*
 * Web service error kinds; only an unrecognized-error value is declared.
 */
package com.amazon.identity.kcpsdk.common;

public enum KindleWebserviceErrorType {
    KindleWebserviceErrorTypeUnrecognized
}
