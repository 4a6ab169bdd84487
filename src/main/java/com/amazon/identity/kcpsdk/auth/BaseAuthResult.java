/*
 * Empty base result type; it declares no fields or methods.
 */
package com.amazon.identity.kcpsdk.auth;

public class BaseAuthResult {
}
