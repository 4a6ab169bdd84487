/*
 * Declares an empty final class with no fields or methods.
 */
package com.amazon.identity.auth.device.utils;

public final class MiscUtils
{
}
