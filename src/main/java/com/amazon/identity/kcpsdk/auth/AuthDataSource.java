package com.amazon.identity.kcpsdk.auth;

/**
 * Interface to expose to consumers of the KCP SDK the abstract representation
 * of an AuthData object.
 */
public interface AuthDataSource {

    /**
     * Gets the object which contains the data about the abstract auth data.
     */
    public AuthData getAuthData();
}
