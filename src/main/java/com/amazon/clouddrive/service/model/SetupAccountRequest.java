package com.amazon.clouddrive.service.model;

/**
 * Sets up the account, accepting a version of the terms of use.
 */
public class SetupAccountRequest extends CloudDriveRequest {
    private String termsOfUse;

    public String getTermsOfUse() {
        return termsOfUse;
    }

    public void setTermsOfUse(final String termsOfUse) {
        this.termsOfUse = termsOfUse;
    }
}
