package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.model.CloudDriveRequest;
import com.amazon.clouddrive.service.model.PaginatedCloudDriveRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Utility class to build a GET request with request parameters.
 */
class CloudDriveGetRequest {

    /**
     * After init this always holds "url?customerId=...", so every later parameter is appended with
     * '&'.
     */
    private StringBuilder mStringBuilder;

    /**
     * Creates a get request to given url
     * If the given request includes applicationId and etag
     * parameters, they are included in the url.
     * 
     * @param url the url to make a request to
     * @param request the cloud drive request, which includes the common parameters.
     * @throws CloudDriveException on error
     */
    CloudDriveGetRequest(final String url, final CloudDriveRequest request) throws CloudDriveException {
        init(url, request);
    }

    /**
     * Creates a get request that makes a paginated request.
     * 
     * If the given request includes filters, fields, startToken, limit, sort
     * and offset parameters, they are included in the url.
     * 
     * @param url url to make the request to
     * @param pRequest the request and its parameters
     * @throws CloudDriveException on error
     */
    CloudDriveGetRequest(final String url, final PaginatedCloudDriveRequest pRequest) throws CloudDriveException {
        init(url, pRequest);
        addParameter("filters", pRequest.getFilters());
        addParameter("fields", pRequest.getFields());
        addParameter("startToken", pRequest.getStartToken());
        addParameter("limit", pRequest.getLimit());
        addParameter("sort", pRequest.getSort());
        // Offset is converted to a String first. A null offset is skipped, like any other absent
        // parameter.
        if (pRequest.getOffset() != null) {
            addParameter("offset", pRequest.getOffset().toString());
        }
    }

    /**
     *  Initializes the String builder with the given request.
     */
    private void init(final String url, final CloudDriveRequest request) throws CloudDriveException {
        mStringBuilder = new StringBuilder();
        // The fixed customerId parameter always opens the query string, ahead of every optional
        // parameter.
        mStringBuilder.append(url).append("?customerId=CUSTOMER_ID");
        addParameter("applicationId", request.getApplicationId());
        addParameter("eTag", request.getETag());
    }

    /**
     * Url encodes the parameter and appends it to the string builder and 
     * returns itself for chaining of calls
     *
     * @param name field name
     * @param parameter field value, may be null
     * @return CloudDriveGetRequest this
     */
    final CloudDriveGetRequest addParameter(final String name, final String parameter) throws CloudDriveException {
        // Null values are omitted entirely, while an empty string still adds "name=". The name
        // itself is not encoded, so it must already be URL-safe.
        if (parameter != null) {
            try {
                mStringBuilder.append('&').append(name).append('=');
                // URLEncoder uses form encoding, so "a b/c" becomes "a+b%2Fc".
                mStringBuilder.append(URLEncoder.encode(parameter, "UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this path is reached
                // only in theory.
                throw new CloudDriveException("Failed to encode parameter: " + name, e);
            }
        }
        return this;
    }

    /**
     * Gets the URL String
     * 
     * @return String
     */
    String getUrl() {
        return mStringBuilder.toString();
    }
}
