/*
 * Request body carrying one numeric version, fixed when the object is built.
 */
package com.zalviren.carbon.model.request;

public class TermsUserVersionRequest {

    private long version;

    public TermsUserVersionRequest(long version) {
        this.version = version;
    }
}
