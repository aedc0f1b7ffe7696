// Stand-in for Bugsnag 5.x (bugsnag-android): the user that reports are attributed to.
package com.bugsnag.android;

public class User {

    private final String id;
    private final String email;
    private final String name;

    User(String id, String email, String name) {
        this.id = id;
        this.email = email;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", email=" + email + ", name=" + name + "}";
    }
}
