/*
 * Holds an image URL that is set only through the constructor.
 */
package com.zalviren.carbon.model.chatkit.entity;

public class Image {

    private String url;

    public Image(String url) {
        this.url = url;
    }
}
