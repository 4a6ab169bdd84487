/*
 * Response holder for the account's terms of use and status, both plain strings set and read
 * through accessor pairs with no checks.
 */
package com.amazon.clouddrive.service.model;

/**
 * The account's terms of use and status.
 */
public class GetAccountInfoResponse extends CloudDriveResponse {
    private String termsOfUse;
    private String status;

    public String getTermsOfUse() {
        return termsOfUse;
    }

    public void setTermsOfUse(final String termsOfUse) {
        this.termsOfUse = termsOfUse;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }
}
