/*
 * JSON:API question resource: the question text, created and updated times as longs, and an
 * anonymity flag.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "question")
public class QuestionJsonApi extends Resource {

    /**
     * The explicit name matches the field name, so it only keeps the JSON key fixed if the field
     * is renamed.
     */
    @Json(name = "question")
    private String question;

    /**
     * Kept as raw longs with no unit conversion in this class.
     */
    @Json(name = "created_at")
    private long createdAt;

    @Json(name = "updated_at")
    private long updatedAt;

    @Json(name = "is_anonymous")
    private boolean isAnonymous;

    public String getQuestion() {
        return question;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }
}
