/*
 * Request body holding one email string, set through its only setter.
 */
package com.zalviren.carbon.model.request;

public class ForgotPasswordRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
