/*
 * A BaseResponse that also carries a single identifier string.
 */
package com.zalviren.carbon.model.response;

public class IdentifierResponse extends BaseResponse {

    private String identifier;

    public String getIdentifier() {
        return identifier;
    }
}
