/*
 * Request body with a question text and an anonymity flag fixed at construction, the flag
 * serialized as is_anonymous.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class QARequest {

    private String question;

    @SerializedName("is_anonymous")
    private boolean isAnonymous;

    public QARequest(String question, boolean isAnonymous) {
        this.question = question;
        this.isAnonymous = isAnonymous;
    }
}
