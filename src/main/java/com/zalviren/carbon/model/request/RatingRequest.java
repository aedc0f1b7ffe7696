/*
 * Request body with a float rating, review text and anonymity flag, all set once in the
 * constructor; the flag is serialized as is_anonymous.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class RatingRequest {

    private float rating;

    private String review;

    @SerializedName("is_anonymous")
    private boolean anonymous;

    public RatingRequest(float rating, String review, boolean anonymous) {
        this.rating = rating;
        this.review = review;
        this.anonymous = anonymous;
    }
}
