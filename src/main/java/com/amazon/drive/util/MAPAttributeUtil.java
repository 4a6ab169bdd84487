package com.amazon.drive.util;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;

/**
 * Reads attributes from the MAP customer attribute store, falling back to a given default.
 */
public final class MAPAttributeUtil {

    /**
     * Get a device attribute using the {@link com.amazon.identity.auth.device.api.CustomerAttributeStore}
     * or the default value if failed to peek the attributes.
     *
     * @param customerAttributeStore the attribute store
     * @param accountId the account id
     * @param attributeKey the attribute key to fetch the attributes for
     * @param defaultValue the value to be returned if unable to fetch the attributes
     * @return string value of the attribute
     */
    public static String getDeviceAttribute(final CustomerAttributeStore customerAttributeStore,
                                            final String accountId,
                                            final String attributeKey,
                                            final String defaultValue) {
        String attributeValue = defaultValue;
        // A null account skips the lookup and returns defaultValue.
        if (accountId != null) {
            final Bundle attributeBundle = customerAttributeStore.peekAttribute(accountId, attributeKey);
            // A bundle carrying error_code_key means the peek failed, so the default is kept.
            if (!attributeBundle.containsKey("error_code_key")) {
                attributeValue = CustomerAttributeStore.getValueOrAttributeDefault(attributeBundle);
            }
        }
        return attributeValue;
    }

}
