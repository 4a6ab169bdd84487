/*
 * Describes a signature request for one authority: the constructor passes the context to the
 * parent and keeps the authority id, and the descriptor is a fixed path.
 */
package com.amazon.identity.auth.device.bootstrapSSO;

import android.content.Context;

import com.amazon.identity.auth.device.dependency.DeviceInfoDependency;

public final class AuthoritySignatureRequest extends DeviceInfoDependency {
    public final String authorityId;

    public AuthoritySignatureRequest(Context context, String authorityId) {
        super(context);
        this.authorityId = authorityId;
    }

    @Override
    public final String getDescriptor() {
        // The same for every instance; authorityId does not affect it.
        return "/auth/authority/signature";
    }
}
