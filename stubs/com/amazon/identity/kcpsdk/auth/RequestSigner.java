// Stand-in for the sign-in service SDK's RequestSigner (sign-in service machinery): signs requests with the
// given credentials' private key.
package com.amazon.identity.kcpsdk.auth;

import java.security.PrivateKey;

public class RequestSigner extends Credentials {
    public static final String TAG = RequestSigner.class.getName();
    public boolean useLegacyAuthentication;
    public String algorithm;
    public PrivateKey signingKey;

    public RequestSigner(com.amazon.identity.auth.device.credentials.Credentials credentials) {
        signingKey = credentials == null ? null : credentials.getPrivateKey();
        initAlgorithm();
    }

    public void initAlgorithm() {
        algorithm = signingKey == null ? "" : "SHA256With" + signingKey.getAlgorithm();
    }
}
