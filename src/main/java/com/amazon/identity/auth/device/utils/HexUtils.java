/*
 * Renders a byte array as lowercase hex text with two digits per byte, or returns null for null
 * input.
 */
package com.amazon.identity.auth.device.utils;

public final class HexUtils
{
    /**
     * Converts the given bytes to hex representation.
     */
    public static String toHex(final byte[] bytes)
    {
        final String hex;

        if (bytes == null)
        {
            hex = null;
        }
        else
        {
            final StringBuffer buf = new StringBuffer();
            for (int i = 0; i < bytes.length; i++)
            {
                // Masking drops sign extension, so byte -1 prints as "ff" rather than "ffffffff".
                final String hexString = Integer.toHexString(0xFF & bytes[i]);
                // Values below 16 yield one digit, so padding makes 0x0A print as "0a".
                if (hexString.length() == 1)
                {
                    buf.append("0");
                }
                buf.append(hexString);
            }

            hex = buf.toString();
        }

        return hex;
    }
}
