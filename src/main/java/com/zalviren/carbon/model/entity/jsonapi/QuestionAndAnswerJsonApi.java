/*
 * JSON:API question_and_answer resource carrying the is_enabled and is_anonymous_enabled flags,
 * read-only after parsing.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "question_and_answer")
public class QuestionAndAnswerJsonApi extends Resource {

    /**
     * Both flags stay false when their keys are missing.
     */
    @Json(name = "is_enabled")
    private boolean isEnabled;

    @Json(name = "is_anonymous_enabled")
    private boolean isAnonymousEnabled;

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isAnonymousEnabled() {
        return isAnonymousEnabled;
    }
}
