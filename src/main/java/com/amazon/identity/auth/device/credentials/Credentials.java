/*
 * Abstract key holder; subclasses report through isValid whether they remain usable.
 */
package com.amazon.identity.auth.device.credentials;

import com.amazon.identity.kcpsdk.auth.PrivateKeyHolder;

public abstract class Credentials extends PrivateKeyHolder {
    public abstract boolean isValid();
}
