/*
 * Response holder for a splash screen: its id, a url and its text, each a plain string set and
 * read through an accessor pair with no checks.
 */
package com.amazon.clouddrive.service.model;

/**
 * A splash screen.
 */
public class GetSplashResponse extends CloudDriveResponse {
    private String splashId;
    private String url;
    private String splashText;

    public String getSplashId() {
        return splashId;
    }

    public void setSplashId(final String splashId) {
        this.splashId = splashId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getSplashText() {
        return splashText;
    }

    public void setSplashText(final String splashText) {
        this.splashText = splashText;
    }
}
