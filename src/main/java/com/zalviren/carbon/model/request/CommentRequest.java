/*
 * Holds one caption string, set only through its setter.
 */
package com.zalviren.carbon.model.request;

public class CommentRequest {

    private String caption;

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
