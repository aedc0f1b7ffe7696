/*
 * Holds one email string, set only through its setter.
 */
package com.zalviren.carbon.model.request;

public class ContactPlannerRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
