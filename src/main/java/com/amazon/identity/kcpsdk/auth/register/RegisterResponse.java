/*
 * Holds a JSON object; only code in this package can construct one.
 */
package com.amazon.identity.kcpsdk.auth.register;

import org.json.JSONObject;

public final class RegisterResponse
{
	public final JSONObject json;

	RegisterResponse(final JSONObject json)
	{
		this.json = json;
	}
}
