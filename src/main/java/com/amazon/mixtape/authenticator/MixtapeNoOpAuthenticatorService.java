package com.amazon.mixtape.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service capable of constructing a no-op instance of the {@link MixtapeNoOpAuthenticator}.
 */
public class MixtapeNoOpAuthenticatorService extends Service {
    private MixtapeNoOpAuthenticator mAuthenticator;

    @Override // Service
    public void onCreate() {
        // Created once per service instance, before any bind, so every client shares it.
        mAuthenticator = new MixtapeNoOpAuthenticator(this);
    }

    @Override // Service
    public IBinder onBind(final Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
