// Stand-in for the sign-in service SDK's MAPCookie (sign-in service machinery, opaque here): a stored cookie.
package com.amazon.identity.auth.device.token;

public class MAPCookie {
}
