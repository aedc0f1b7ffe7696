/*
 * Request body carrying one type string, fixed when the object is built.
 */
package com.zalviren.carbon.model.request;

public class ExportConnectionRequest {

    private String type;

    public ExportConnectionRequest(String type) {
        this.type = type;
    }
}
