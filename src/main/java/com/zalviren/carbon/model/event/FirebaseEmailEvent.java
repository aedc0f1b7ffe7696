/*
 * Event message carrying an email, a password and an isSignUp flag, all fixed at construction.
 */
package com.zalviren.carbon.model.event;

public class FirebaseEmailEvent {

    private String email;
    private String password;
    private boolean isSignUp;

    public FirebaseEmailEvent(String email, String password, boolean isSignUp) {
        this.email = email;
        this.password = password;
        this.isSignUp = isSignUp;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public boolean isSignUp() {
        return isSignUp;
    }
}
