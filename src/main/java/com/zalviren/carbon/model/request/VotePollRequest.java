/*
 * Request body naming the chosen answer id, serialized as answer_id; the boxed Long may be null.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class VotePollRequest {

    @SerializedName("answer_id")
    private Long answerId;

    public VotePollRequest(Long answerId) {
        this.answerId = answerId;
    }
}
