package com.zalviren.carbon.model.request;

public class TermsUserVersionRequest {

    private String version;

    public TermsUserVersionRequest(String version) {
        this.version = version;
    }
}
