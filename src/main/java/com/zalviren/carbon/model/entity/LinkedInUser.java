/*
 * Plain mutable holder for a LinkedIn profile's uid, email, first and last name and picture URL.
 * It has no JSON key annotations, and every field has a public setter, so callers fill it one
 * field at a time; all values start out null.
 */
package com.zalviren.carbon.model.entity;

public class LinkedInUser {

    private String uid;
    private String email;
    private String firstName;
    private String lastName;
    private String pictureUrl;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
