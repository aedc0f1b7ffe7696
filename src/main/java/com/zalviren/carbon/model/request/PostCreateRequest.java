/*
 * Request body holding a caption and a picture URL, the URL serialized as picture_url; both are
 * set through setters.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class PostCreateRequest {

    private String caption;

    @SerializedName("picture_url")
    private String pictureUrl;

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
