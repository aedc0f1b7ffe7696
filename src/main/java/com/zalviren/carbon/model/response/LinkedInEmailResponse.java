/*
 * Reads an elements list whose items hold a handle~ object with an emailAddress string. A tilde
 * cannot appear in a Java name, so SerializedName maps that key to the handle field.
 */
package com.zalviren.carbon.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LinkedInEmailResponse {

    private List<Element> elements;

    public List<Element> getElements() {
        return elements;
    }

    public static class Element {

        @SerializedName("handle~")
        private Handle handle;

        public Handle getHandle() {
            return handle;
        }
    }

    public static class Handle {

        private String emailAddress;

        public String getEmailAddress() {
            return emailAddress;
        }
    }
}
