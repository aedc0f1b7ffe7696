/*
 * Holds one message string, set at construction.
 */
package com.zalviren.carbon.model.request;

public class ContactRequest {

    private String message;

    public ContactRequest(String message) {
        this.message = message;
    }
}
