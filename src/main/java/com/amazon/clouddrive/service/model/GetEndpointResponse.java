/*
 * Response holder for the account/endpoint call: the content and metadata base URLs that
 * RequestPathGenerator turns into an Endpoints, plus whether the customer exists, the region, a
 * retail URL, and the marketplace and country at sign-up.
 */
package com.amazon.clouddrive.service.model;

/**
 * The account's base URLs and sign-up details.
 */
public class GetEndpointResponse extends CloudDriveResponse {
    private String contentUrl;
    private String metadataUrl;
    /**
     * A primitive boolean, so an unset value reads as false rather than null.
     */
    private boolean customerExists;
    private String region;
    private String retailUrl;
    private String marketplaceAtSignup;
    private String countryAtSignup;

    /**
     * RequestPathGenerator reads this and getMetadataUrl and stores whatever they return, null
     * included, in the Endpoints it builds.
     */
    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(final String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }

    public void setMetadataUrl(final String metadataUrl) {
        this.metadataUrl = metadataUrl;
    }

    public boolean isCustomerExists() {
        return customerExists;
    }

    public void setCustomerExists(final boolean customerExists) {
        this.customerExists = customerExists;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    public String getRetailUrl() {
        return retailUrl;
    }

    public void setRetailUrl(final String retailUrl) {
        this.retailUrl = retailUrl;
    }

    public String getMarketplaceAtSignup() {
        return marketplaceAtSignup;
    }

    public void setMarketplaceAtSignup(final String marketplaceAtSignup) {
        this.marketplaceAtSignup = marketplaceAtSignup;
    }

    public String getCountryAtSignup() {
        return countryAtSignup;
    }

    public void setCountryAtSignup(final String countryAtSignup) {
        this.countryAtSignup = countryAtSignup;
    }
}
